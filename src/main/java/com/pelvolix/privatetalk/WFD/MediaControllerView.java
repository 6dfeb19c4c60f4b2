/*
 * Builds and drives an on-screen playback bar for a MediaPlayerControl. setAnchorView inflates the
 * control layout into this frame and binds its buttons and slider to the listener objects. The
 * first show call while detached adds the frame to the bottom of the anchor layout with a banner
 * ad above it, and every show restarts progress updates through ProgressUpdateHandler. The
 * listeners, the handler and the slider callbacks reach back into the package-visible fields
 * mediaPlayer, dragging, attached, currentTime and handler, which form their shared state. Keys,
 * touches and trackball events re-show the controller.
 */
package com.pelvolix.privatetalk.WFD;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Playback controls ("Play/Pause", "Rewind", "Fast Forward" and a progress slider)
 * for a {@link MediaPlayerControl}. The controls are attached, together with a
 * banner ad, to the layout given with setAnchorView().
 */
public class MediaControllerView extends FrameLayout {
    /** Handler message that refreshes the progress display. */
    static final int MSG_SHOW_PROGRESS = 2;

    private static MediaControllerView sharedInstance = null;
    private ViewGroup anchorView;
    private ImageButton pauseButton;
    private ImageButton fastForwardButton;
    private ImageButton rewindButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ProgressBar progressBar;
    private TextView endTime;
    TextView currentTime;
    /**
     * True while the user drags the slider; progress updates pause so they don't fight the drag.
     */
    boolean dragging;
    /**
     * Set once show has added the controller to the anchor; progress updates stop rescheduling
     * while it is false.
     */
    boolean attached;
    MediaPlayerControl mediaPlayer;
    StringBuilder formatBuilder;
    Formatter formatter;
    /**
     * Drives the periodic progress refresh through MSG_SHOW_PROGRESS messages.
     */
    Handler handler = new ProgressUpdateHandler(this);
    private OnClickListener playPauseListener = new PlayPauseClickListener(this);

    private OnClickListener showListener = new ShowControllerClickListener(this);

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarChangeListener(this);

    private OnClickListener rewindListener = new RewindClickListener(this);

    private OnClickListener fastForwardListener = new FastForwardClickListener(this);
    private Context context;
    private View rootView;
    private boolean isLive;
    private boolean showSeekButtons;
    private boolean hasPlaylist;
    private OnClickListener nextListener, prevListener;

    private MediaControllerView(Context context) {
        super(context);
        setId(generateViewId());
        this.context = context;
        this.showSeekButtons = true;
        Log.i("VideoControllerView", "VideoControllerView");
    }

    /**
     * The tag set here is what show searches the anchor for to tell whether a controller is
     * already added.
     */
    public MediaControllerView(Context context, byte isLive) {
        this(context);
        setId(generateViewId());
        setTag("VideoControllerView");
        Log.i("VideoControllerView", "VideoControllerView");
    }

    /**
     * Converts milliseconds to mm:ss or h:mm:ss text; for example 65,000 ms gives 01:05 and
     * 3,725,000 ms gives 1:02:05 (3725 s = 1 h, 2 min, 5 s). bindViews must have created the
     * formatter first.
     */
    String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to formatBuilder, so it must be cleared or each result would
        // contain every earlier one.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Looks up the controls in the inflated layout, wires each one found to its listener and
     * applies the visibility rules; any control missing from the layout is skipped.
     */
    private void bindViews(View v) {
        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(playPauseListener);
        }

        fastForwardButton = (ImageButton) v.findViewById(R.id.ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(fastForwardListener);
            // Live controllers keep the seek buttons' layout visibility; otherwise showSeekButtons
            // decides.
            if (!isLive) {
                fastForwardButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE);
            }
        }
        rewindButton = (ImageButton) v.findViewById(R.id.rew);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(rewindListener);
            if (!isLive) {
                rewindButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE);

            }
        }
        // Hidden unless the controller is live or has a playlist
        nextButton = (ImageButton) v.findViewById(R.id.next);
        if (nextButton != null && !isLive && !hasPlaylist) {
            nextButton.setVisibility(View.GONE);

        }
        prevButton = (ImageButton) v.findViewById(R.id.prev);
        if (prevButton != null && !isLive && !hasPlaylist) {
            prevButton.setVisibility(View.GONE);

        }
        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // The slider works in thousandths of the duration, matching the scaling in
            // updateProgress and the slider listener.
            progressBar.setMax(1000);
        }
        endTime = (TextView) v.findViewById(R.id.time);
        currentTime = (TextView) v.findViewById(R.id.time_current);
        // Recreated on every bind; formatTime needs these before its first call.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevListener != null);
        }


    }

    /**
     * Pushes the player's position and duration into the slider and time labels and returns the
     * position in milliseconds. It returns 0 without touching the views when there is no player,
     * the slider is being dragged or playback is paused.
     */
    final int updateProgress() {
        if (mediaPlayer == null || dragging || !mediaPlayer.isPlaying()) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            // A zero or unknown duration leaves the slider where it is but still updates the
            // labels.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            progressBar.setSecondaryProgress(0);
        }

        if (endTime != null)
            endTime.setText(formatTime(duration));
        if (currentTime != null)
            currentTime.setText(formatTime(position));
        return position;
    }

    /**
     * Toggle playback and update the state of the play button.
     */
    final void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            updatePlayPauseButton();
        }
    }

    /**
     * Show the controller on screen. The first time, it is attached to the
     * anchor view together with a banner ad.
     */
    public final void show() {
        // Only the first call while detached adds views. If a tagged controller already sits in
        // the anchor, it is brought to front and nothing else happens, not even a progress
        // refresh.
        if (!attached && anchorView != null) {
            View view = anchorView.findViewWithTag("VideoControllerView");
            if (view != null) {
                view.bringToFront();
                return;
            }
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            anchorView.addView(this, params);
            // The lookup now finds this frame, whose controls are rebound before it is raised
            // above its siblings.
            View last = anchorView.findViewWithTag("VideoControllerView");
            bindViews(last);
            last.bringToFront();
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The ad is stacked directly above the controller, which is why the controller needs a
            // generated id.
            params2.addRule(RelativeLayout.ABOVE, getId());
            //show the Ad
            AdView adView = new AdView(context);
            adView.setAdUnitId(context.getString(R.string.ad_unit_id));
            adView.setAdSize(AdSize.BANNER);
            anchorView.addView(adView, params2);
            adView.loadAd(new AdRequest.Builder().build());
            attached = true;
        }
        updatePlayPauseButton();
        // Starts or restarts the progress loop; the handler keeps rescheduling itself while
        // playing.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    public final void updatePlayPauseButton() {
        // Does nothing until setAnchorView has inflated the controls and a player is set.
        if (rootView == null || pauseButton == null || mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_media_pause);
        } else {
            pauseButton.setImageResource(R.drawable.ic_media_play);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no player set, every key is reported as handled and nothing else happens.
        boolean handled = true;
        if (mediaPlayer != null) {
            int keyCode = event.getKeyCode();
            // Only the first down event acts, so a held key or its up event does not toggle twice.
            final boolean isSingleDown = event.getRepeatCount() == 0
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_SPACE) {
                if (isSingleDown) {
                    togglePlayPause();
                    show();

                    if (pauseButton != null) {
                        pauseButton.requestFocus();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (isSingleDown && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    updatePlayPauseButton();
                    show();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (isSingleDown && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    updatePlayPauseButton();
                    show();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                // don't show the controls for volume adjustment
                return super.dispatchKeyEvent(event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                // dispatched without showing the controls, so the activity still gets back and menu
                return super.dispatchKeyEvent(event);
            }

            // Any other key re-shows the controller before normal dispatch.
            show();
            handled = super.dispatchKeyEvent(event);

        }

        return handled;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // rootView is only set by setAnchorView, so inflation from XML alone binds nothing.
        if (rootView != null) {
            bindViews(rootView);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MediaControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaControllerView.class.getName());
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Touches are always consumed, so they wake the controller instead of passing on to the
        // parent.
        show();
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show();
        // Returns false so the trackball event is still passed on after the controller is shown.
        return false;
    }

    /**
     * Sets the layout the controller and its ad are added to, and inflates the controls.
     *
     * @param anchorView the layout that will hold the controller
     */
    public void setAnchorView(ViewGroup anchorView) {
        this.anchorView = anchorView;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Clears any earlier control layout so repeated calls leave a single copy.
        removeAllViews();
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.media_controller, null);
        bindViews(v);
        rootView = v;
        addView(v, frameParams);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setEnabled(enabled);
        }
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            // Next and previous stay disabled without a listener, whatever the requested state.
            nextButton.setEnabled(enabled && nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled && prevListener != null);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        // Refreshes the play/pause icon for the new player's state, if the controls exist.
        updatePlayPauseButton();
    }
}
