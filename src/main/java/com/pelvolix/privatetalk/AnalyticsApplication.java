package com.pelvolix.privatetalk;

import android.app.Application;

import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.u;

public class AnalyticsApplication extends Application{

    private u tracker;
	
	/**
	 * Synchronized so concurrent first callers create one tracker and all share it.
	 */
	public final synchronized u getTracker() {
        if (tracker == null) {
        	l analytics = l.a(this);
            tracker = analytics.b();
        }
        return tracker;
    }
}
