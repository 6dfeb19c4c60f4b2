/*
 * Toggles voice recording from one button. While recording, it confirms the stop, resets the icon,
 * stops and releases the recorder and reveals the play and confirm buttons. Otherwise, on devices
 * with a microphone, it requests RECORD_AUDIO under request code 9, and recording only begins from
 * that permission path.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.pelvolix.privatetalk.util.PermissionHelper;

final class RecordButtonClickListener implements View.OnClickListener {

  final RecordAudioActivity activity;

  RecordButtonClickListener(final RecordAudioActivity recordAudioActivity) {
    this.activity = recordAudioActivity;
  }

  @Override
  public final void onClick(final View view) {
    if (activity.recording) {
      activity.confirmStopRecording();
      activity.recordButton.setImageDrawable(
        activity.getResources().getDrawable(R.drawable.microphone_start)
      );
      activity.recorder.stop();
      activity.recorder.release();
      // Cleared so a released recorder is never used again.
      activity.recorder = null;
      activity.playButton.setVisibility(View.VISIBLE);
      activity.okButton.setVisibility(View.VISIBLE);
    } else {
      // On a device without a microphone the click does nothing and shows no message.
      if (activity.getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
        PermissionHelper.requestPermission(activity.activity, Manifest.permission.RECORD_AUDIO, 9);
      }
    }
  }
}
