/*
 * Returns the recorded file to the caller: it puts outputPath under "audioPath" into the
 * activity's own launch intent, sets RESULT_OK and finishes. Because the launch intent is reused,
 * its other extras also travel back.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ConfirmRecordingListener implements View.OnClickListener {

  final RecordAudioActivity activity;

  ConfirmRecordingListener(final RecordAudioActivity recordAudioActivity) {
    this.activity = recordAudioActivity;
  }

  @Override
  public final void onClick(final View view) {
    Intent returnIntent = activity.getIntent();
    returnIntent.putExtra("audioPath", activity.outputPath);
    activity.setResult(Activity.RESULT_OK, returnIntent);
    activity.finish();
  }
}
