/*
 * Handles the confirm button of the update dialog by opening the store page address from
 * VersionChecker in any app that can view it.
 */
package com.pelvolix.privatetalk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelvolix.privatetalk.util.VersionChecker;

/**
 * OK of the update dialog: opens this app's store page.
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    UpdateConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        try {
            // When no installed app handles ACTION_VIEW for this address, startActivity throws
            // ActivityNotFoundException. The error is logged and the app keeps running.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VersionChecker.storePageUrl)));
        } catch (ActivityNotFoundException e) {
            Log.e(MainActivity.TAG, "No app can open the store page", e);
        }
    }
}
