/*
 * Checks the store version off the UI thread. onPreExecute sets the helper's checking flag,
 * doInBackground fetches the store version, and onPostExecute clears the flag. It then compares
 * the result with the installed versionName of the package passed to execute(), and on a mismatch
 * sends message 31025 to the helper's handler.
 */
package com.pelvolix.privatetalk.util;

import android.os.AsyncTask;
import android.os.Message;

/**
 * Loads versionString from Play Store in background
 */
public final class VersionCheckTask extends AsyncTask<String, Void, String> {
    String packageName;
    final VersionChecker helper;

    public VersionCheckTask(final VersionChecker helper) {
        this.helper = helper;
    }

    @Override
    protected final String doInBackground(final String... packageNames) {
        // execute() must be given at least one package name. Otherwise this index throws.
        this.packageName = packageNames[0];
        return VersionChecker.fetchStoreVersion();
    }

    @Override
    protected final void onPreExecute() {
        this.helper.checking = true;
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(final String newVersion) {
        helper.checking = false;
        super.onPostExecute(newVersion);

        if (newVersion != null) {
            try {
                final String localVersion = this.helper.context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                // Any string difference triggers the message, whether the store version is higher
                // or lower. A null store version or a lookup failure sends nothing.
                if (!localVersion.equals(newVersion)) {
                    // tell the handler that another version is available
                    final Message message = helper.handler.obtainMessage(31025);
                    helper.handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // After cancellation onPostExecute does not run, so checking stays true.
        super.onCancelled();
    }
}
