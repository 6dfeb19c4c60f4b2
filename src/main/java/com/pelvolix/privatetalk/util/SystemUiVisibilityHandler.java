/*
 * Keeps a HoneycombSystemUiHelper in step with system reports: any bit of its toggleMask in the
 * reported flags means hidden, anything else means shown. It updates the owner's visible field and
 * calls its listener, and below Jelly Bean it also toggles the action bar and window fullscreen.
 */
package com.pelvolix.privatetalk.util;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/** Updates the owning helper when the system UI visibility changes. */
final class SystemUiVisibilityHandler implements View.OnSystemUiVisibilityChangeListener {
    /** containing SystemUiHelper. */
    final HoneycombSystemUiHelper owner;
    /**
     * @param owner  containing SystemUiHelper.
     */
    SystemUiVisibilityHandler(final HoneycombSystemUiHelper owner) {
        this.owner = owner;
    }
    @Override
    public final void onSystemUiVisibilityChange(final int vis) {
        if ((owner.toggleMask & vis) != 0) {
            // Below Jelly Bean the action bar and fullscreen window flag are handled here rather
            // than by the view flags.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                owner.activity.getActionBar().hide();
                owner.activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The listener is called before visible is updated, as in LegacySystemUiHelper.
            owner.listener.onVisibilityChanged(false);
            owner.visible = false;
        } else {
            // On reveal, showFlags is re-applied so the layout flags stay set after the system
            // clears the hiding flags.
            owner.view.setSystemUiVisibility(owner.showFlags);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                owner.activity.getActionBar().show();
                owner.activity.getWindow().setFlags(
                    0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            owner.listener.onVisibilityChanged(true);
            owner.visible = true;
        }
    }
}
