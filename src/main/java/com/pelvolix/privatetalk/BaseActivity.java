/*
 * Base activity that routes permission results to PermissionHelper, which reports back through the
 * Listener callbacks this class implements. Subclasses inherit the rule that a denied permission
 * finishes the activity.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;

import com.pelvolix.privatetalk.callback.Listener;
import com.pelvolix.privatetalk.util.PermissionHelper;

public abstract class BaseActivity extends Activity implements Listener {

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
    final int[] grantResults) {
    PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
  }

  /**
   * A denial closes this activity.
   */
  @Override public void onPermissionDenied() {
    finish();
  }
}
