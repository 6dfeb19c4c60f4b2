package com.pelvolix.privatetalk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvolix.privatetalk.Entities.TypedPayload;

/**
 * Returns the chosen entry to the caller that started FilePickerActivity. The entry's data goes
 * under the "filePath" extra with RESULT_OK, and the activity closes.
 */
final class FilePickedDialogListener implements DialogInterface.OnClickListener {
    final FilePickerActivity activity;
    final TypedPayload entry;

    FilePickedDialogListener(FilePickerActivity activity, TypedPayload typedPayload) {
        this.activity = activity;
        this.entry = typedPayload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The launching intent is reused as the result, so any extras it already held go back to
        // the caller too.
        Intent intent = this.activity.getIntent();
        intent.putExtra("filePath", this.entry.data);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
