/*
 * Takes the name typed in the dialog, passes it to the hosting activity's setDeviceName, and
 * stores it under "chatName" in DeviceInfo's preferences editor.
 */
package com.pelvolix.privatetalk;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelvolix.privatetalk.util.DeviceInfo;

final class ChatNameDialogListener implements DialogInterface.OnClickListener {
    final DeviceListFragment fragment;
    final EditText textInput;

    ChatNameDialogListener(DeviceListFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.textInput = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String chatName = this.textInput.getText().toString();
        ((DeviceActionCallbacks) fragment.getActivity()).setDeviceName(chatName);
        DeviceInfo instance = DeviceInfo.getInstance(fragment.getActivity());
        // commit writes synchronously, so the saved name is on disk once the click returns.
        instance.editor.putString("chatName", chatName);
        instance.editor.commit();
    }
}
