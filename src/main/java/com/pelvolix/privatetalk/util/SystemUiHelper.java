package com.pelvolix.privatetalk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** system UI helper for all version. */
public abstract class SystemUiHelper {
    /** null no-op UI visibility change listener */
    private static UiVisibilityCallback noOpListener = new NoOpUiVisibilityCallback();

    /** the apps activity */
    protected Activity activity;
    /** the view to handle hiding of system UI */
    protected View view;
    /** SystemUI elements */
    protected int flags;
    /** listener to be called on UI visibility changes */
    protected UiVisibilityCallback listener = noOpListener;

    /**
    *
    * @param activity the apps activity
    * @param view the view to handle hiding of system UI
    */
    protected SystemUiHelper(final Activity activity, final View view) {
        this.activity = activity;
        this.view = view;
        // The default value 6 sets bits 2 and 4 and leaves bit 1 clear. Subclasses test bit 1 in
        // init, bit 2 for fullscreen, and mask 6 for navigation hiding.
        this.flags = 6;
    }

    /**
     * Factory method: creates a HoneycombSystemUiHelper on API 11 and above,
     * else a LegacySystemUiHelper.
     * 
     * @param activity
     *          the apps activity
     * @param view
     *          the view to handle hiding of system UI
     * 
     * @return LegacySystemUiHelper or HoneycombSystemUiHelper
     */
    public static SystemUiHelper create(final Activity activity, final View view) {
        // Chosen by the runtime SDK level. On Honeycomb and later init() registers the visibility
        // listener, and isVisible() only updates after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new HoneycombSystemUiHelper(activity, view);
        } else {
            return new LegacySystemUiHelper(activity, view);
        }
    }

    public abstract void init();

    public abstract void hide();

    public abstract void show();

    public abstract boolean isVisible();

    /**
     * Sets UiVisibilityCallback callback.
     * @param panelListener listener to be called on UI visibility changes
     */
    public final void setListener(final UiVisibilityCallback panelListener) {
        // Passing null makes the next visibility change throw, because listener is called without
        // a null check.
        this.listener = panelListener;
    }
}
