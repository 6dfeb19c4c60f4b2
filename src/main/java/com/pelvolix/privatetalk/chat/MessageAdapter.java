/*
 * Binds each Message in a shared list to a recycled chat_row view and picks the row's content by
 * the message's type code. getView styles the bubble by sender, hides every optional child, and
 * then shows only the views the type needs. Clickable views are tagged with the list position, and
 * the listener classes in this package read messages and context back through the adapter when
 * clicked. Decoded image and video bitmaps stay in a per-adapter cache, so scrolling does not
 * decode them again.
 */
package com.pelvolix.privatetalk.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.util.HashMap;
import java.util.List;

/**
 * This adapter shows the chat messages.
 * It binds the "chat_row" layout to every message.
 * The model objects are instances of the class Message.
 */
public final class MessageAdapter extends BaseAdapter {
    /**
     * Shared with the listener classes, which index it with the position tag on the clicked view.
     */
    List messages;
    Context context;
    /**
     * Static, so a listener can hand a bitmap to the image viewer without putting it in an Intent;
     * each image click overwrites it.
     */
    public static Bitmap sharedImage;
    private RelativeLayout.LayoutParams bubbleParams;
    private LayoutInflater inflater;
    /**
     * Maps a file name (types 2 and 7) or a file path (type 3) to its bitmap. Entries are never
     * removed, so each is decoded at most once per adapter, and a null result is cached too and
     * never retried.
     */
    private HashMap bitmapCache;

    /**
     * @param context The current context.
     * @param messages The list of messages.
     */
    public MessageAdapter(Context context, List messages) {
        this.messages = messages;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.bitmapCache = new HashMap();

        this.bubbleParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public final int getCount() {
        return this.messages.size();
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        Message msg = (Message)this.messages.get(position);
        int type = msg.getmType();

        // A null view means there is no recycled row, so chat_row is inflated and its children are
        // looked up once into a holder kept as the row's tag.
        if (view == null) {
            ChatRowViewHolder holder = new ChatRowViewHolder();

            view = this.inflater.inflate(R.layout.chat_row, null);
            holder.nameView = (TextView)view.findViewById(R.id.chatName);
            holder.underline = view.findViewById(R.id.underline);
            holder.textView = (TextView)view.findViewById(R.id.text);
            holder.systemMessageView = (TextView) view.findViewById(R.id.system_message);
            holder.imageView = (ImageView)view.findViewById(R.id.image);
            holder.bubbleLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout);
            holder.playAudioButton = (ImageView)view.findViewById(R.id.playAudio);
            holder.playVideoView = (ImageView)view.findViewById(R.id.playVideo);
            holder.fileSavedView = (TextView)view.findViewById(R.id.fileSaved);
            holder.progressLayout = (LinearLayout)view.findViewById(R.id.progress_layout);
            holder.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
            holder.progressStatusView = (TextView)view.findViewById(R.id.progress_status);
            holder.playVideoButton = (ImageView)view.findViewById(R.id.buttonPlayVideo);
            holder.attachedIconView = (ImageView)view.findViewById(R.id.file_attached_icon);
            view.setTag(holder);
        }

        ChatRowViewHolder holder = (ChatRowViewHolder)view.getTag();

        holder.nameView.setText(msg.getChatName());
        holder.nameView.setVisibility(View.VISIBLE);
        // The holder is also the name view's tag, so MentionOnLongClickListener can read the name
        // from the pressed view.
        holder.nameView.setTag(holder);
        holder.nameView.setOnLongClickListener(new MentionOnLongClickListener(this));

        // Background and gravity are set on every bind because a recycled row may come from the
        // other sender's message.
        if (msg.isMine()) {
            holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_mine);
            ((RelativeLayout)view).setGravity(Gravity.RIGHT);
            holder.textView.setTextColor(this.context.getResources().getColor(R.color.chat_text_mine));
        } else {
            holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble);
            ((RelativeLayout)view).setGravity(Gravity.LEFT);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(this.context.getResources().getColor(R.color.chat_text));
            holder.textView.setTextColor(this.context.getResources().getColor(R.color.chat_text));
        }

        // Every optional child is hidden before the type branch. A row that held a type 2 image
        // and is rebound to type 1 text therefore shows only the text. A type that matches no
        // branch keeps just the name and bubble.
        holder.underline.setVisibility(View.VISIBLE);
        holder.textView.setVisibility(View.GONE);
        holder.systemMessageView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.playAudioButton.setVisibility(View.GONE);
        holder.playVideoView.setVisibility(View.GONE);
        holder.fileSavedView.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.GONE);
        holder.playVideoButton.setVisibility(View.GONE);
        holder.attachedIconView.setVisibility(View.GONE);

        // Each branch shows any text through bindText, then its media views; the listener attached
        // reads the message at the tagged position when clicked.
        if (type == 1) {
            bindText(holder, msg.getmText());
        } else if (type == 2) {
            bindText(holder, msg.getmText());
            holder.imageView.setVisibility(View.VISIBLE);

            // Keyed by file name, so two messages with the same name share the bitmap decoded for
            // the first.
            if (!this.bitmapCache.containsKey(msg.getFileName())) {
                Bitmap bitmap = msg.byteArrayToBitmap(msg.getByteArray());
                this.bitmapCache.put(msg.getFileName(), bitmap);
            }

            holder.imageView.setImageBitmap((Bitmap)this.bitmapCache.get(msg.getFileName()));
            holder.imageView.setTag(Integer.valueOf(position));
            holder.imageView.setOnClickListener(new ImageClickListener(this));
        } else if (type == 4) {
            bindText(holder, msg.getmText());
            holder.playAudioButton.setVisibility(View.VISIBLE);
            holder.playAudioButton.setTag(Integer.valueOf(position));
            holder.playAudioButton.setOnClickListener(new AudioPlayClickListener(this));
        } else if (type == 3) {
            bindText(holder, msg.getmText());
            holder.playVideoView.setVisibility(View.VISIBLE);
            holder.playVideoButton.setVisibility(View.VISIBLE);

            // Thumbnails are keyed by path; a file that yields no thumbnail leaves a null that
            // stays cached.
            if (!this.bitmapCache.containsKey(msg.getFilePath())) {
                Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(msg.getFilePath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
                this.bitmapCache.put(msg.getFilePath(), videoBitmap);
            }

            holder.playVideoView.setImageBitmap((Bitmap)this.bitmapCache.get(msg.getFilePath()));
            holder.playVideoButton.setTag(Integer.valueOf(position));
            holder.playVideoButton.setOnClickListener(new VideoClickListener(this));
        } else if (type == 5 || type == 6) {
            bindText(holder, msg.getmText());
            holder.attachedIconView.setVisibility(View.VISIBLE);
            holder.fileSavedView.setVisibility(View.VISIBLE);
            holder.fileSavedView.setText(msg.getFileName());
            holder.attachedIconView.setTag(Integer.valueOf(position));
            holder.attachedIconView.setOnClickListener(new FileOpenClickListener(this));

            // Type 6 adds the progress bar. For example, at progress 42 the open listener set
            // above is removed, so the icon does nothing until a later bind reads 100.
            if (type == 6) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(msg.getFileTransferProgress());
                holder.progressStatusView.setText(MediaFileUtils.formatTransferProgress(msg));

                // The file can only be opened once the transfer is complete.
                if (holder.progressBar.getProgress() < 100)
                    holder.attachedIconView.setOnClickListener(null);
            }

        } else if (type == 7) {
            bindText(holder, msg.getmText());
            holder.imageView.setVisibility(View.VISIBLE);

            if (!this.bitmapCache.containsKey(msg.getFileName())) {
                Bitmap filePathBitmap = MediaFileUtils.loadBitmapFromPath(msg.getFilePath());
                this.bitmapCache.put(msg.getFileName(), filePathBitmap);
            }

            holder.imageView.setImageBitmap((Bitmap)this.bitmapCache.get(msg.getFileName()));
            holder.imageView.setTag(Integer.valueOf(position));
            holder.imageView.setOnClickListener(new FileImageClickListener(this));
        } else if (type == -1) {
            ((RelativeLayout)view).setGravity(Gravity.CENTER);
            holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_system);
            holder.nameView.setVisibility(View.GONE);
            holder.systemMessageView.setVisibility(View.VISIBLE);
            holder.systemMessageView.setText(msg.getmText());
            holder.underline.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shows text in textView and turns phone numbers and web URLs into links. text must not be
     * null, since equals is called on it; an empty string leaves textView hidden from the reset in
     * getView.
     */
    private static void bindText(ChatRowViewHolder holder, String text) {
        if (text.equals(""))
            return;

        holder.textView.setVisibility(View.VISIBLE);
        holder.textView.setText(text);
        Linkify.addLinks(holder.textView, Linkify.PHONE_NUMBERS);
        // Matched URLs get the "myweburl:" scheme prefix, so a tap goes to whatever handles that
        // scheme rather than straight to a browser.
        Linkify.addLinks(holder.textView, Patterns.WEB_URL, "myweburl:");
    }
}
