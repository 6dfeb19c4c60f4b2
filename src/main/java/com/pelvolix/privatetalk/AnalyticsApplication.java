/*
 * Application subclass that builds one analytics Tracker the first time it is asked for one,
 * caches it, and returns the same Tracker on every later call.
 */
package com.pelvolix.privatetalk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application{

    /**
     * Placeholder tracking id; the analytics stand-in only logs hits.
     */
    private static final String TRACKING_ID = "UA-00000000-0";

    private Tracker tracker;
	
	/**
	 * Synchronized so that two threads making the first call together cannot each create a
	 * Tracker.
	 */
	public final synchronized Tracker getTracker() {
        if (tracker == null) {
        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
