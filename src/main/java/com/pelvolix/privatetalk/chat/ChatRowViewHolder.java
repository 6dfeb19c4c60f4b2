package com.pelvolix.privatetalk.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This is a view holder used by the adapter when inflating the "chat_row" layout.
 */
final class ChatRowViewHolder {
    /** The text for the name. */
    public TextView nameView;
    /**
     * Separator under the name. It is hidden only for system messages and set visible again on
     * every bind because rows are recycled.
     */
    public View underline;
    /** Any text. */
    public TextView textView;
    /** Any system message */
    public TextView systemMessageView;
    /** The image. */
    public ImageView imageView;
    /** The relativeLayout container for the bubble. */
    public RelativeLayout bubbleLayout;
    /** The play button for the audio. */
    public ImageView playAudioButton;
    /** The play video button */
    public ImageView playVideoButton;
    /** The video thumbnail view. */
    public ImageView playVideoView;
    /** The file icon */
    public ImageView attachedIconView;
    /** The file saved view. */
    public TextView fileSavedView;
    /** The progress layout */
    public LinearLayout progressLayout;
    /** The progress bar */
    public ProgressBar progressBar;
    /** The file transfer progress status. */
    public TextView progressStatusView;
}
