/*
 * Builds and owns a full-screen window on a secondary display that shows a welcome screen, a still
 * image, or video through the player shared by MediaPlayerManager. The constructor inflates the
 * layout, wires the SurfaceView and player callbacks, and adds the window through a WindowManager
 * for that display. PresentationManager, ImageLoadTarget and PresentationMessageHandler switch
 * modes by setting videoMode and audioMode and changing view visibility. Once the player is
 * prepared, onPrepared sizes the surface to the video's aspect ratio, starts playback, attaches
 * the controller and, in audio mode, adds a visualizer. The MediaPlayerControl methods let the
 * controller drive the same player.
 */
package com.pelvolix.privatetalk.WFD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.media.MediaPlayerManager;
import com.pelvolix.privatetalk.ui.ThemeHelper;
import com.pelvolix.privatetalk.visualizer.AudioVisualizerView;
import com.pelvolix.privatetalk.visualizer.EqualizerListener;
import com.pelvolix.privatetalk.visualizer.VisualizerController;
import com.pelvolix.privatetalk.visualizer.VisualizerView;

import java.util.List;

final class VideoPresentation implements MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback, MediaPlayerControl, EqualizerListener {

	/**
	 * The display this window is on; PresentationManager compares it with the route's display to
	 * decide whether to dismiss this presentation.
	 */
	Display display;
	MediaPlayer mediaPlayer;
	Context context;
	WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private SurfaceView videoSurface;
	private String welcomeInstructions;
	View root;
	private TextView welcomeText;
	private LinearLayout welcomeScreen;
	private RelativeLayout displayLayout;
	ImageView imageView;
	LinearLayout videoContainer;
	/**
	 * True while the welcome screen is visible; the first image, video or audio item clears it and
	 * reveals the image view.
	 */
	boolean showWelcome;
	/**
	 * The item now loaded into the player; it is null after an image is shown, so the next media
	 * item always restarts playback.
	 */
	ShareTVItem currentItem;
	MediaPlayerManager playerManager;

	VisualizerView visualizer;
	VisualizerController visualizerController;
	boolean videoMode = false;
	boolean audioMode = false;
	/**
	 * Set once addToWindow has run with a window manager, even when addView threw;
	 * dismissPresentation removes the view only when this is set.
	 */
	boolean added = false;

	MediaControllerView controller = null;

	public VideoPresentation(final Context context, final Display display,
			Boolean showWelcome) {
		this.context = context;
		this.display = display;
		final List items = ((NearShareTVActivity) this.context).shareItems;
		this.showWelcome = showWelcome;

		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root = inflater.inflate(R.layout.presentation_display, null);

		// Full-screen translucent presentation window, added without an Activity on the target
		// display.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PRESENTATION,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);

		displayLayout = (RelativeLayout) root
				.findViewById(R.id.presentation_display_layout);

		welcomeScreen = (LinearLayout) root.findViewById(R.id.welcomeScreen);
		welcomeText = (TextView) root.findViewById(R.id.welcomeInstructions);

		welcomeInstructions = this.context.getResources().getString(
				R.string.welcome_instruction_text);

		imageView = (ImageView) root.findViewById(R.id.imageView);
		videoContainer = (LinearLayout) root.findViewById(R.id.video_container);
		videoContainer.setVisibility(View.GONE);

		videoSurface = (SurfaceView) root.findViewById(R.id.videoSurface);
		// Registering this callback lets surfaceCreated hand the surface to the player once the
		// surface exists.
		videoSurface.getHolder().addCallback(this);

		playerManager = MediaPlayerManager.getInstance(this.context);
		// Reuses the player shared through MediaPlayerManager and creates one only when none
		// exists; its prepared and completion callbacks are then pointed at this presentation.
		if (playerManager.player == null)
			playerManager.player = new MediaPlayer();
		mediaPlayer = playerManager.player;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(new PresentationCompletionListener(
				this));

		// A window manager taken from a display context places the window on the target display
		// instead of the default one.
		windowManager = (WindowManager) this.context.createDisplayContext(
				display).getSystemService(Context.WINDOW_SERVICE);

		// The window is added here, so the later addToWindow call from PresentationManager finds
		// added set and does nothing.
		addToWindow();

		/* Handle welcome screen / image view */
		if (this.showWelcome) {
			welcomeScreen.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			welcomeText.setText(welcomeInstructions);
		} else
			showImageView();

	}

	public void addToWindow() {
		// The added flag keeps the view from being added twice; an addView failure is only
		// printed, and added is still set.
		if (!added) {
			if (windowManager != null) {
				try {
					windowManager.addView(root, layoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.added = true;
			}
		}
	}

	@Override
	public void seekTo(int msec) {
		if (playerManager.player != null)
			playerManager.player.seekTo(msec);
	}

	@Override
	public void showNotSupported() {
		ThemeHelper.showToast(context, "not supported");

	}

	@Override
	public void releaseView() {
		if (visualizer != null) {
			visualizer.releaseView();
			visualizer = null;
		}
	}

	/**
	 * Removes the visualizer from the layout and releases it along with its controller, which
	 * onPrepared creates alongside it; called before an image or a video is shown.
	 */
	void releaseVisualizer() {
		if (visualizer != null) {
			displayLayout.removeView((View) visualizer);
			visualizer.onActivityPause();
			visualizer.releaseView();
			visualizer = null;
			visualizerController.release();
			visualizerController = null;
		}
	}

	void showImageView() {
		welcomeScreen.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCurrentPosition() {
		if (playerManager.player != null)
			return playerManager.player.getCurrentPosition();
		return 0;

	}

	@Override
	public int getDuration() {
		if (playerManager.player != null)
			return playerManager.player.getDuration();
		return 0;

	}

	@Override
	public boolean isPlaying() {
		return playerManager.isPlaying();

	}

	@Override
	public void pause() {
		if (playerManager.player != null)
			playerManager.player.pause();

	}

	@Override
	public void start() {
		if (playerManager.player != null)
			playerManager.player.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Hands the new surface to the shared player so that video frames render on the
		// presentation.
		mediaPlayer.setDisplay(holder);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		int vWidth = mp.getVideoWidth();
		int vHeight = mp.getVideoHeight();
		// Fits the video inside the screen while keeping its aspect ratio. A 1920x1080 video
		// (1.78) on a 1024x768 screen (1.33) is wider, so it becomes 1024 wide and 1024/1.78 = 576
		// high. A 640x480 video (1.33) on a 1280x720 screen (1.78) becomes 1.33*720 = 960 wide and
		// 720 high.
		float videoProportion = (float) vWidth / (float) vHeight;

		// A window manager from a display context reports that display as its default, so these
		// are the presentation display's sizes.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		float screenProportion = (float) screenWidth / (float) screenHeight;

		android.view.ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();

		if (videoProportion > screenProportion) {
			lp.width = screenWidth;
			lp.height = (int) (screenWidth / videoProportion);
		} else {
			lp.width = (int) (videoProportion * (float) screenHeight);
			lp.height = screenHeight;
		}
		if (audioMode) {
			/* Shrink the video surface in audio mode */
			lp.width = 1;
			lp.height = 1;
		}
		videoSurface.setLayoutParams(lp);
		mp.start();

		/* Setup media controller */
		if (controller != null) {
			// The controller is wired to this object, whose MediaPlayerControl methods forward to
			// the shared player.
			controller.setMediaPlayer(this);
			controller.show();
			controller.updatePlayPauseButton();
		}
		/* Show visualizer if audio mode */
		if (audioMode) {
			// A visualizer is created only when none exists, so consecutive audio items reuse it;
			// it is added to the display layout and resumed before its controller is built.
			if (visualizer == null) {
				visualizer = new AudioVisualizerView(context, (Activity) context,
						AudioManager.STREAM_MUSIC);
				if (visualizer != null) {
					Application application = ((Activity) context)
							.getApplication();
					displayLayout.addView((View) visualizer);
					visualizer.onActivityResume();

					visualizerController = new VisualizerController(application,
							visualizer, this);
				}
			}
		}

	}

}
