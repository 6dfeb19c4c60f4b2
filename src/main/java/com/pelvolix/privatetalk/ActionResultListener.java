/*
 * Adapts a Wi-Fi Direct action result into user feedback, with all log and toast text fixed when
 * the listener is built. Either callback logs under the action name as tag and shows a short
 * toast, so one instance can serve any P2P call.
 */
package com.pelvolix.privatetalk;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Reports the outcome of a P2P action: logs under the action name and shows a short toast.
 */
final class ActionResultListener implements WifiP2pManager.ActionListener {
    final Context context;
    final String action;
    final String successLog;
    final String successToast;
    final String failureLog;
    final String failureToast;

    ActionResultListener(Context context, String action, String successLog, String successToast,
                         String failureLog, String failureToast) {
        this.context = context;
        this.action = action;
        this.successLog = successLog;
        this.successToast = successToast;
        this.failureLog = failureLog;
        this.failureToast = failureToast;
    }

    @Override
    public final void onSuccess() {
        Log.d(action, successLog);
        Toast.makeText(context, successToast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailure(int reason) {
        // The failure log appends the integer reason code that WifiP2pManager passes, for example
        // BUSY or P2P_UNSUPPORTED, while the toast shows only the fixed failure text.
        Log.e(action, failureLog + " Reason: " + reason);
        Toast.makeText(context, failureToast, Toast.LENGTH_SHORT).show();
    }
}
