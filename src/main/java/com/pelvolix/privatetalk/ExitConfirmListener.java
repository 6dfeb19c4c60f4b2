package com.pelvolix.privatetalk;

import android.content.DialogInterface;

/**
 * Shuts the app down after exit is confirmed. It stops the shared server thread, closes the
 * session, finishes the activity and kills the process.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The thread is static, so it is interrupted and its reference cleared for every
        // DeviceListFragment.
        if (DeviceListFragment.serverThread != null) {
            DeviceListFragment.serverThread.interrupt();
            DeviceListFragment.serverThread = null;
        }
        this.activity.closeSession();
        this.activity.finish();
        // Killing the process ends any threads still running after finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
