package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Handler callback on MainActivity for two message codes. 31018 carries a WifiP2pInfo and starts
 * the chat in the device list fragment, but only while the activity has a connection pending.
 * 31025 shows the update dialog.
 */
final class MainMessageHandler implements Handler.Callback {
    final MainActivity activity;

    MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 31018:
                // pending is cleared before the chat starts, so a repeated 31018 message starts at
                // most one chat.
                if (activity.pending) {
                    activity.pending = false;
                    MainActivity.confirmChatExit(activity);
                    AppUtils.clearMessages();
                    ((DeviceListFragment) activity.getFragmentManager().findFragmentById(R.id.frag_list)).startChat(((WifiP2pInfo) message.obj).isGroupOwner);
                    break;
                }
                break;
            case 31025:
                MainActivity.showUpdateDialog(activity);
                break;
        }
        // Every message, including unknown codes, is reported as handled.
        return true;
    }
}
