/*
 * Dispatches messages sent to ChatActivity's handler by their what code. It adds chat messages on
 * the UI thread, starts file receive and send tasks on the thread-pool executor, shows toasts,
 * refreshes audio rows and drives music playback commands. Only one image receive task and one
 * audio receive task are kept on the activity; starting a new one cancels the old one. Unknown
 * codes are ignored, and every message is reported as handled.
 */
package com.pelvolix.privatetalk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.transfer.ClientFileSender;
import com.pelvolix.privatetalk.transfer.FileReceiver;
import com.pelvolix.privatetalk.transfer.FileSender;
import com.pelvolix.privatetalk.transfer.ReceivedFileServer;

final class ChatMessageHandler implements Handler.Callback {

  final ChatActivity activity;

  ChatMessageHandler(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean handleMessage(Message message) {
    switch (message.what) {
      case 31019:
        // arg1 == 1 becomes the boolean flag passed to AddMessageTask; any other value gives
        // false.
        activity.runOnUiThread(
          new AddMessageTask(activity, (com.pelvolix.privatetalk.Entities.Message)message.obj, message.arg1 == 1)
        );
        break;
      case 31020:
        // cancel(true) may interrupt the running receive before it is replaced, so at most one
        // image receive is tracked.
        if (activity.imageLoadTask == null) {
          activity.imageLoadTask = new FileReceiver(ChatActivity.appContext, activity.handler);
        } else {
          activity.imageLoadTask.cancel(true);
          activity.imageLoadTask = new FileReceiver(ChatActivity.appContext, activity.handler);
        }
        // The thread-pool executor lets transfers run alongside each other instead of queuing on
        // AsyncTask's default serial executor.
        activity.imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
          (com.pelvolix.privatetalk.Entities.Message)message.obj);
        break;

      case 31021:
        // Same replace-and-cancel pattern as the image receiver, kept in a separate field.
        if (activity.audioLoadTask == null) {
          activity.audioLoadTask = new ReceivedFileServer(ChatActivity.appContext, activity.handler);
        } else {
          activity.audioLoadTask.cancel(true);
          activity.audioLoadTask = new ReceivedFileServer(ChatActivity.appContext, activity.handler);
        }
        activity.audioLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
          (com.pelvolix.privatetalk.Entities.Message)message.obj);
        break;

      case 31022:
        // Each send gets a fresh task that is not stored, so sends are never cancelled and may
        // overlap.
        new FileSender(activity.handler).executeOnExecutor(
          AsyncTask.THREAD_POOL_EXECUTOR,
          (com.pelvolix.privatetalk.Entities.Message)message.obj
        );
        break;

      case 31023:
        // Same as the 31022 case but with the ClientFileSender task.
        new ClientFileSender(activity.handler).executeOnExecutor(
          AsyncTask.THREAD_POOL_EXECUTOR,
          (com.pelvolix.privatetalk.Entities.Message)message.obj
        );
        break;

      case 31024:
        // arg1 carries a string resource id
        Toast.makeText(
          ChatActivity.appContext,
          message.arg1,
          Toast.LENGTH_SHORT
        ).show();
        break;
      case 31026:
        ChatActivity.refreshMessage(activity, (com.pelvolix.privatetalk.Entities.Message)message.obj);
        break;
      case 31027:
        ChatActivity.confirmExit(activity);
        break;
      case 32897:
        activity.playMusic(((MusicControlMessage)message.obj).getFilePath());
        break;
      case 32898:
        ChatActivity.postPlaybackPaused(activity);
        break;
      case 32899:
        ChatActivity.postPlaybackStarted(activity);
        break;
      case 32903:
        ChatActivity.stopPlayback(activity);
        break;
      case 32904:
        ChatActivity.postMusicControl(activity, (MusicControlMessage)message.obj);
        break;
      default:
        break;
    }

    // Returning true stops the Handler from also calling its own handleMessage.
    return true;
  }

}
