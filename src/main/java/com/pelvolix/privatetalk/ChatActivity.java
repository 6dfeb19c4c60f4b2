/*
 * Chat screen for a Wi-Fi P2P group. It shows the message list from AppUtils and builds a Message
 * from the typed text plus any media picked in another activity. The group owner sends each
 * message to all clients through SendMessageTask; a client sends it to the group owner through
 * MessageSender. It also hosts a music panel bound to the shared MediaPlayer in BrowserState,
 * where a one-second Timer drives seek-bar refreshes. Static helpers let background code hand work
 * to the UI thread. Static fields such as isGroupOwner, needsScroll and messageCount outlive a
 * single instance. onCreate starts MessageService and onDestroy stops it.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.Entities.MediaFile;
import com.pelvolix.privatetalk.Entities.UriBitmapLoader;
import com.pelvolix.privatetalk.chat.MessageAdapter;
import com.pelvolix.privatetalk.media.BrowserState;
import com.pelvolix.privatetalk.transfer.FileReceiver;
import com.pelvolix.privatetalk.transfer.MessageSender;
import com.pelvolix.privatetalk.transfer.ReceivedFileServer;
import com.pelvolix.privatetalk.transfer.SendMessageTask;
import com.pelvolix.privatetalk.callback.Listener;
import com.pelvolix.privatetalk.util.MediaFileUtils;
import com.pelvolix.privatetalk.util.PermissionHelper;
import com.pelvolix.privatetalk.util.ShareQueue;
import com.pelvolix.privatetalk.util.UserSettings;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements Listener {
	static final String TAG = ChatActivity.class.getSimpleName();
	/**
	 * Set in onCreate. sendMessage and the other helpers read it from here, so it is valid only
	 * after an instance has been created.
	 */
	static Context appContext;
	Activity activity;
	/**
	 * Reset to zero when the list is empty at creation and again in onDestroy.
	 */
	static int messageCount = 0;
	List<Message> messages;
	static ListView messageList;
	MessageAdapter messageAdapter;

	boolean hasCamera;
	// transfer task
	private MessageSender singleSendTask = null;
	private SendMessageTask groupSendTask = null;
	FileReceiver imageLoadTask = null;
	ReceivedFileServer audioLoadTask = null;
	MediaPlayer mediaPlayer = null;
	BrowserState playerHolder = null;

	private IntentFilter wifiFilter;
	public EditText messageInput;

	private Timer progressTimer;
	private TimerTask progressTimerTask;
	int scrollState;
	// urls
	private Uri mediaUri;
	private String mediaPath;
	/**
	 * Static, so it keeps its value from an earlier instance when the launching intent carries no
	 * isGroupOwner extra. It chooses the send path and whether the music menu item is shown.
	 */
	static boolean isGroupOwner = false;
	// views
	private ImageView prevButton;
	private ImageView nextButton;
	ImageView playPauseButton;
	private ImageView powerOffButton;
	TextView startTimeText;
	TextView endTimeText;
	SeekBar seekBar;
	View controllers;
	/**
	 * Set through markNeedsScroll and consumed, then cleared, in onResume.
	 */
	static boolean needsScroll = false;
	// messaging handler
	final Handler handler = new Handler(new ChatMessageHandler(this));

	/**
	 * Uses commit, which writes synchronously, so the flag is stored before onPause or onResume
	 * returns.
	 */
	private void setForeground(boolean foreground) {
		/* save state */
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("isForeground", foreground);
		editor.commit();
	}

	/**
	 * Active: the equalizer bars animate and a tap opens the equalizer screen. Inactive: the bars
	 * stop and the tap does nothing.
	 */
	private void setEqualizerActive(boolean active) {
		EqualizerView equalizerView = (EqualizerView) findViewById(R.id.equalizer_view);
		if (active) {
			equalizerView.animateBars();
			equalizerView.setOnClickListener(new OpenEqualizerListener(this));
		} else {
			equalizerView.stopBars();
			equalizerView.setOnClickListener(null);
		}
	}

	/**
	 * Posts to the UI thread, so it may be called from background threads such as the message
	 * handler or the transfer tasks.
	 */
	static void refreshMessage(ChatActivity activity, Message message) {
		activity.runOnUiThread(new RefreshMessageRunnable(activity, message));
	}

	static void postMusicControl(ChatActivity activity, MusicControlMessage message) {
		activity.runOnUiThread(new SeekToRunnable(activity, message));
	}

	static void updateEqualizer(ChatActivity activity, boolean active) {
		activity.setEqualizerActive(active);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap. "Yes" runs
	 * FinishChatDialogListener, and "No" only closes the dialog.
	 */
	static void confirmExit(ChatActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage(activity.getString(R.string.confirm_exit_chat));
		builder.setPositiveButton(R.string.yes, new FinishChatDialogListener(activity));
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	static void postPlaybackStarted(ChatActivity activity) {
		activity.runOnUiThread(new ResumePlaybackRunnable(activity));
	}

	static void postPlaybackPaused(ChatActivity activity) {
		activity.runOnUiThread(new PausePlaybackRunnable(activity));
	}

	/**
	 * Cancels the timer before releasing the player so that no further ticks are scheduled against
	 * it. The panel is then hidden on the UI thread.
	 */
	static void stopPlayback(ChatActivity activity) {
		activity.stopProgressTimer();
		activity.playerHolder.release();
		activity.mediaPlayer = null;
		activity.runOnUiThread(new HideMusicPanelRunnable(activity));
	}

	static boolean markNeedsScroll() {
		needsScroll = true;
		return true;
	}

	static void postProgressUpdate(ChatActivity activity) {
		activity.runOnUiThread(new SeekBarUpdateRunnable(activity));
	}

	/**
	 * Each part is null-checked, so calling this with no timer running does nothing. Both
	 * references are nulled so a later start builds new objects.
	 */
	final void stopProgressTimer() {
		if (progressTimerTask != null) {
			progressTimerTask.cancel();
			progressTimerTask = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
	}

	/**
	 * Does nothing without a player. Any running timer is cancelled first so repeated calls do not
	 * stack timers, then ticks fire at once and every 1000 ms.
	 */
	final void startProgressTimer() {
		if (mediaPlayer != null) {
			stopProgressTimer();
			progressTimerTask = new ProgressTimerTask(this);
			progressTimer = new Timer();
			progressTimer.schedule(progressTimerTask, 0, 1000);
		}
	}

	/**
	 * The type decides the payload: 2 is an image from mediaUri re-encoded as JPEG; 3 and 4 are
	 * video and audio read from mediaPath; 5 is a file with its bytes and size; 6 carries only
	 * name, path and size, with no bytes. Every type also carries the current input text.
	 */
	public final void sendMessage(int type) {

		String sender = UserSettings.getInstance(appContext).getChatName();
		Message message = new Message(type, messageInput.getText().toString(),
				null, sender);
		switch (type) {
		case 2:
			UriBitmapLoader loader = new UriBitmapLoader(this, mediaUri);
			Bitmap bitmap = loader.decodeBitmap();
			message.setByteArray(UriBitmapLoader.toJpegBytes(bitmap));
			Cursor cursor = loader.context.getContentResolver().query(loader.uri,
					null, null, null, null);
			String iFileName;
			// When the resolver returns no cursor, the name falls back to the URI's last path
			// segment, for example "a.jpg" for a URI whose path ends in /a.jpg.
			if (cursor == null) {
				iFileName = loader.uri.getLastPathSegment();
			} else {
				int fileNameIndex = cursor
						.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				cursor.moveToFirst();
				iFileName = cursor.getString(fileNameIndex);
				cursor.close();
			}
			message.setFileName(iFileName);
			Cursor cursor2 = loader.context.getContentResolver().query(
					loader.uri, null, null, null, null);
			long iFileSize;
			// Without a cursor, the size is read from the file at the URI's path instead.
			if (cursor2 == null) {
				iFileSize = new File(loader.uri.getPath()).length();
			} else {
				int fileSizeIndex = cursor2.getColumnIndex(OpenableColumns.SIZE);
				cursor2.moveToFirst();
				iFileSize = cursor2.getLong(fileSizeIndex);
				cursor2.close();
			}
			message.setFileSize(iFileSize);
			break;
		case 3:
			MediaFile video = new MediaFile(mediaPath);
			message.setByteArray(video.toByteArray());
			message.setFileName(video.fileName);
			message.setFilePath(video.filePath);
			break;
		case 4:
			MediaFile audioRecord = new MediaFile(mediaPath);
			message.setByteArray(audioRecord.toByteArray());
			message.setFileName(audioRecord.fileName);
			message.setFilePath(audioRecord.filePath);
			break;
		case 5:
			MediaFile smallFile = new MediaFile(mediaPath);
			message.setByteArray(smallFile.toByteArray());
			message.setFileName(smallFile.fileName);
			message.setFilePath(smallFile.filePath);
			message.setFileSize(smallFile.fileSize);
			break;
		// Large files get no byte array, so the message carries only the file's metadata.
		case 6:
			MediaFile largeFile = new MediaFile(mediaPath);
			message.setFileName(largeFile.fileName);
			message.setFilePath(largeFile.filePath);
			message.setFileSize(largeFile.fileSize);
			break;
		case 7:
			MediaFile drawing = new MediaFile(mediaPath);
			message.setByteArray(drawing.toByteArray());
			message.setFileName(drawing.fileName);
			message.setFilePath(drawing.filePath);
		case 8:
			MediaFile file = new MediaFile(mediaPath);
			message.setByteArray(file.toByteArray());
			message.setFileName(file.fileName);
			message.setFilePath(file.filePath);
			message.setFileSize(file.fileSize);
			break;
		default:
			break;
		}
		// The group owner sends to its clients; a client sends to the address from
		// AppUtils.getGroupOwnerAddress.
		if (isGroupOwner) {
			// privateTalk as group chat, send message to
			// clients
			groupSendTask = new SendMessageTask(appContext, handler, true);
			// The thread-pool executor lets several sends run at once instead of queuing on
			// AsyncTask's serial executor.
			groupSendTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
		} else {
			// privateTalk as client, send to server
			singleSendTask = new MessageSender(appContext, handler,
					AppUtils.getGroupOwnerAddress());
			singleSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					message);
		}
		// Cleared only after the Message has copied the text, so the text goes out with whatever
		// media was attached.
		messageInput.setText("");
	}

	public final void playMusic(String path) {
		this.runOnUiThread(new PlayMusicRunnable(this, path));
	}

	@Override
	public final void onPermissionDenied() {
		// do nothing here
	}

	/**
	 * Permission request 7 opens the photo camera with result code 2, and request 8 opens the
	 * video recorder with result code 4. resolveActivity skips the launch when no app can handle
	 * the intent.
	 */
	@Override
	public final void onPermissionGranted(int requestCode) {
		Intent takePictureIntent;
		switch (requestCode) {
		case 7:
			takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, 2);
			}
			break;
		case 8:
			takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// A video quality of 0 asks the recorder for low quality, which keeps the clip small
			// for sending.
			takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, 4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Maps each result code to a message type: 1 and 2 become image type 2, 3 becomes audio
		// type 4, 4 becomes video type 3, 5 becomes file type 5 or 6, 6 becomes type 7, and 7
		// becomes type 8.
		switch (requestCode) {
		// select an image from gallery
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data.getData() != null) {
					mediaUri = data.getData();
					sendMessage(2);
				}
			}
			break;
		// use built-in camera to take photo
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				if (data.getData() != null) {
					mediaUri = data.getData();
					sendMessage(2);
				}
			}
			break;
		// record an audio
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				mediaPath = data.getStringExtra("audioPath");
				sendMessage(4);
			}
			break;
		// get the clip from the built-in video recorder
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				mediaUri = data.getData();
				// The recorder returns a content URI; it is converted to a file path because
				// MediaFile reads from mediaPath.
				mediaPath = MediaFile.getPath(this, mediaUri);
				sendMessage(3);
			}
			break;
		// select a file from file browser
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				mediaPath = data.getStringExtra("filePath");
				long fileSize = new File(mediaPath).length();
				// Files that MediaFileUtils rates as large are sent as type 6, which carries no
				// bytes; all other files go as type 5 with their contents.
				if (MediaFileUtils.isLargeFile(fileSize)) {
					sendMessage(6);
				} else {
					sendMessage(5);
				}
			}
			break;
		// custom drawing activity
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				mediaPath = data.getStringExtra("drawingPath");
				sendMessage(7);
			}
			break;
		// select music from the music browser
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				mediaPath = data.getStringExtra("filePath");
				sendMessage(8);
			}
			break;
		default:
			break;
		}
	}

	public void showPopup(View v) {
		// The popup is anchored to the given view, and item clicks go to
		// ChatMenuItemClickListener.
		PopupMenu dropDownPopup = new PopupMenu(this, v);
		dropDownPopup.setOnMenuItemClickListener(new ChatMenuItemClickListener(
				this));
		dropDownPopup.inflate(R.menu.send_image);
		dropDownPopup.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.option);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// msg is null only when the list is empty. Delete is always offered, while copy and share
		// are added only for messages with non-empty text.
		final Message msg = messages.size() > 0 ? messages.get(info.position)
				: null;
		menu.add(0, 101, 0, R.string.delete);
		if (msg != null) {
			if (!msg.getmText().equals("")) {
				menu.add(0, 103, 0, R.string.copy);
				menu.add(0, 104, 0, R.string.share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ClipboardManager clipboard;
		Message msg;
		// Every branch below indexes messages by the row id, so the adapter's item ids must equal
		// list positions.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 103: {
			if (messages.size() > 0) {
				Message message = messages.get((int)info.id);
				clipboard = (ClipboardManager) getSystemService(
						Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData
						.newPlainText("message", message.getmText()));
			}
			break;
		}
		case 101:
			if (messages.size() > 0) {
				messages.remove((int)info.id);
				messageAdapter.notifyDataSetChanged();
			}
			break;
		// Decodes the stored bytes back to a bitmap, writes it as JPEG to a path MediaFileUtils
		// builds from type 7 and the file name, then notifies the media scanner.
		case 100:
			if (messages.size() > 0) {
				msg = messages.get((int)info.id);
				Bitmap bitmap;
				bitmap = msg.byteArrayToBitmap(msg.getByteArray());
				String iFilePath = MediaFileUtils.buildOutputPath(
						7, msg.getFileName());
				MediaFileUtils.saveBitmapAsJpeg(bitmap, iFilePath);

				MediaFileUtils.notifyMediaScanner(this);
			}
			break;
		case 104: {
			if (messages.size() > 0) {
				Message message = messages.get((int)info.id);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message.getmText());
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
			break;
		}
		// Copies the file stored at the message's path into the public Downloads directory under
		// the message's file name.
		case 102: {
			if (messages.size() > 0) {
				Message message = messages.get((int)info.id);
				String fileName = message.getFileName();
				String filePath = message.getFilePath();

				String outputPath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS)
						.getAbsolutePath();
				// copy file to download dir
				MediaFileUtils.saveDownloadedFile(this, filePath, outputPath,
						fileName);
				MediaFileUtils.notifyMediaScanner(this);
			}
			break;
		}
		default:
			// Ids not handled here return the superclass result; handled ids fall through to
			// return true.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		activity = this;
		// Gives the ShareQueue singleton this screen's handler so that queued work reports back to
		// this activity.
		ShareQueue.getInstance(appContext).uiHandler = handler;
		PackageManager pm = getPackageManager();
		hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		Intent intent = getIntent();
		if (intent != null) {
			// MessageService is started only when the intent states the role; that role is passed
			// on so the service runs as owner or client.
			if (intent.hasExtra("isGroupOwner")) {
				isGroupOwner = intent.getBooleanExtra("isGroupOwner", false);
				final Intent startServiceIntent = new Intent(appContext,
						MessageService.class);
				startServiceIntent.putExtra("isGroupOwner", isGroupOwner);
				startService(startServiceIntent);
			}

			setContentView(R.layout.activity_chat);
			// setup ads loader
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.loadAd(new AdRequest.Builder().build());

			playPauseButton = (ImageView) findViewById(R.id.imageView1);
			nextButton = (ImageView) findViewById(R.id.next);
			prevButton = (ImageView) findViewById(R.id.prev);
			powerOffButton = (ImageView) findViewById(R.id.power_off);
			startTimeText = (TextView) findViewById(R.id.startText);
			endTimeText = (TextView) findViewById(R.id.endText);
			seekBar = (SeekBar) findViewById(R.id.seekBar1);
			controllers = findViewById(R.id.controllers);
			powerOffButton.setOnClickListener(new MusicControlClickListener(this));
			nextButton.setOnClickListener(new FirstEmptyClickListener(this));
			prevButton.setOnClickListener(new SecondEmptyClickListener(this));
			playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
			// reuse a previously created MediaPlayer and continue playback in
			// a new Activity
			playerHolder = BrowserState.getInstance(appContext);
			// The panel starts hidden and is shown only when the shared holder is playing or
			// reports a playback.
			controllers.setVisibility(View.GONE);

			if ((playerHolder.player != null && playerHolder.playing)
					|| playerHolder.hasPlayback()) {
				controllers.setVisibility(View.VISIBLE);
				controllers.invalidate();
				if (playerHolder.player == null) {
					playerHolder.player = new MediaPlayer();
				}
				mediaPlayer = playerHolder.player;
				seekBar.setMax(mediaPlayer.getDuration());
				seekBar.setProgress(mediaPlayer.getCurrentPosition());

				int maxDuration = seekBar.getMax();
				// Converts milliseconds to m:ss; for example, 185000 gives 3 minutes and (185000 %
				// 60000) / 1000 = 5 seconds, shown as "3:05".
				int minutes = (maxDuration / 60000);
				int seconds = (maxDuration % 60000) / 1000;
				endTimeText.setText(minutes + ":" + String.format("%02d", seconds));
				// The timer runs only while audio is actually playing; a paused player just shows
				// the play icon.
				if (mediaPlayer.isPlaying()) {
					playPauseButton
							.setImageResource(R.drawable.ic_pause_black);
					startProgressTimer();
				} else {
					playPauseButton
							.setImageResource(R.drawable.ic_play_arrow_black);
				}
				if (mediaPlayer.isPlaying()) {
					this.setEqualizerActive(true);
				}
			}
			wifiFilter = new IntentFilter();
			wifiFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
			wifiFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
			wifiFilter
					.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
			wifiFilter
					.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

			messageList = (ListView) findViewById(R.id.messageList);
			messageList.setOnScrollListener(new ListScrollListener(this));
			messages = AppUtils.getMessages();
			// An empty list means no chat is in progress, so the static counter starts again from
			// zero.
			if (messages.size() == 0) {
				messageCount = 0;
			}
			messageAdapter = new MessageAdapter(this, messages);
			messageList.setAdapter(messageAdapter);
			// Scrolls to the newest message, which is the last in the list.
			messageList.setSelection(messages.size() - 1);
			ImageButton popupButton = (ImageButton) findViewById(R.id.sendMessage);
			messageInput = (EditText) findViewById(R.id.editMessage);

			popupButton.setOnClickListener(new SendClickListener(this));
			// context menu
			registerForContextMenu(messageList);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Marks the chat closed in UserSettings and stops the timer. The player itself stays in
		// BrowserState, so a new instance can pick it up.
		super.onDestroy();
		UserSettings.getInstance(appContext).setChatOpen(false);
		stopProgressTimer();

		// Send tasks are cancelled with interruption and their references dropped. The service and
		// counter are reset so the next chat starts fresh.
		if (singleSendTask != null) {
			singleSendTask.cancel(true);
			singleSendTask = null;
		}

		if (groupSendTask != null) {
			groupSendTask.cancel(true);
			groupSendTask = null;
		}
		
		messageCount = 0;
		Intent stopService = new Intent(appContext, MessageService.class);
		stopService(stopService);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;
		switch (id) {
		// Each item starts an activity whose request code onActivityResult maps to a message type;
		// video instead asks for the camera permission first.
		case R.id.group_play_music:
			intent = new Intent(this,
					MusicBrowserActivity.class);
			startActivityForResult(intent, 7);
			break;
		case R.id.send_image:
			showPopup(messageInput);
			break;
		case R.id.send_audio:
			intent = new Intent(this, RecordAudioActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.send_video:
			// ask for the camera permission before recording
			if(hasCamera){
				// If the permission is granted, onPermissionGranted(8) launches the recorder,
				// whose result then arrives with code 4.
				PermissionHelper.requestPermission(activity, Manifest.permission.CAMERA, 8);
			}else{
				Toast.makeText(appContext, "not support camera", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.send_file:
			intent = new Intent(this, FilePickerActivity.class);
			startActivityForResult(intent, 5);
			break;
		case R.id.send_drawing:
			intent = new Intent(this, DrawingActivity.class);
			startActivityForResult(intent, 6);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.setForeground(false);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getResources().getIdentifier("action_bar_title", "id",
					"android");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem playMusicItem = menu.findItem(R.id.group_play_music);
		// chat owner
		if (isGroupOwner) {
			playMusicItem.setVisible(true);
		} else {
			playMusicItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen view, marks the app as foreground, and flags the chat as open before
		// any pending scroll.
		AppUtils.sendScreenView(this);
		this.setForeground(true);
		UserSettings.getInstance(appContext).setChatOpen(true);
		// Applies a scroll to the newest message that was requested through markNeedsScroll while
		// the screen was away, then clears the flag.
		if (needsScroll) {
			/* scroll to the last item */
			messageList.setSelection(messages.size() - 1);
			needsScroll = false;
		}
	}
}
