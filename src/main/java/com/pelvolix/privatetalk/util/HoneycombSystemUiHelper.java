package com.pelvolix.privatetalk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/** SystemUI helper for Honeycomb (3.0) and above. */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class HoneycombSystemUiHelper extends LegacySystemUiHelper {
    /** current visibility state (actual value only set in HC+) */
    boolean visible = true;
    /** listener to handle changes to system ui visibility change */
    private View.OnSystemUiVisibilityChangeListener visibilityListener = new SystemUiVisibilityHandler(this);
    /** SystemUI flags for visible mode. */
    int showFlags = 0;
    /** SystemUI flags for hidden mode. */
    private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    /** SystemUI flags that mark the system UI as hidden */
    int toggleMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * Constructs instance of this class.
     * @param activity the apps activity
     * @param view the view to handle hiding of system UI
     */
    protected HoneycombSystemUiHelper(final Activity activity, final View view) {
        // Field initializers run after super() and before these lines, so the |= below extend
        // LOW_PROFILE. With the default flags 6 both blocks run, so hiding adds fullscreen and
        // hidden navigation.
        super(activity, view);
        if ((this.flags & 2) != 0) {
            this.showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            this.hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if ((this.flags & 6) != 0) {
            this.showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            this.hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            this.toggleMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public final void init() {
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final void hide() {
        // This is only a request. visible changes when the system reports back through
        // SystemUiVisibilityHandler, which needs init() first.
        view.setSystemUiVisibility(hideFlags);
    }

    @Override
    public final void show() {
        view.setSystemUiVisibility(showFlags);
    }
}
