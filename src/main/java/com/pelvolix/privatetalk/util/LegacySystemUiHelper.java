/*
 * Hides system UI through window flags, for platforms without per-view system UI visibility flags.
 * With the flags value of 6 set by the base constructor, init() lets the window lay out under the
 * status bar, and hide()/show() set or clear FLAG_FULLSCREEN, then call the listener and update
 * the state isVisible() reports.
 */
package com.pelvolix.privatetalk.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/** SystemUI helper for older SDK versions (&lt;3.0). */
public class LegacySystemUiHelper extends SystemUiHelper {
    /** current visibility state */
    private boolean visible = true;

    /**
    * Constructs instance of this class.
    * @param activity the apps activity
    * @param view the view to handle hiding of system UI
    */
    protected LegacySystemUiHelper(final Activity activity, final View view) {
        super(activity, view);
    }

    @Override
    public void init() {
        // A clear bit 1 means content may extend under the system bars. setFlags(value, mask)
        // turns on both layout flags.
        if ((this.flags & 1) == 0) {
            this.activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void hide() {
        if ((this.flags & 2) != 0) {
            this.activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The listener runs before visible is updated, so isVisible() called from inside it still
        // returns the previous state.
        this.listener.onVisibilityChanged(false);
        this.visible = false;
    }

    @Override
    public void show() {
        if ((this.flags & 2) != 0) {
            // A value of 0 with FLAG_FULLSCREEN as the mask clears only that one flag.
            this.activity.getWindow().setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.listener.onVisibilityChanged(true);
        this.visible = true;
    }
}
