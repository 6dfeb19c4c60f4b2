/*
 * Static helpers shared by the activities: Wi-Fi Direct status text, handling of the "[SHARE]" and
 * "[TALK]" message prefixes, app version lookup, analytics screen views, full-screen window setup,
 * and notification and layout-listener calls split by API level. It also holds two pieces of
 * process-wide state, the group owner address and a raw message list. Both are plain static
 * fields, set and read through static methods with no locking, so every caller in the process sees
 * the same values.
 */
package com.pelvolix.privatetalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.Tracker;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

  private static final String TAG = AppUtils.class.getSimpleName();

  /**
   * Read once when the class loads; the running platform level does not change during the process.
   */
  private static int sdkVersion = Build.VERSION.SDK_INT;

  /**
   * Looks up this app's own package through PackageManager; flags 0 asks for no extra package
   * details.
   */
  public static String getVersionName(Context context) {
    PackageInfo packageInfo = null;
    try {
      packageInfo =
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, e.getMessage());
    }
    return packageInfo.versionName;
  }

  /**
   * Maps each WifiP2pDevice status constant to a string resource; any other int falls through to
   * the unknown text.
   */
  public static String getStatusString(Context context, int status) {
    switch (status) {
      case WifiP2pDevice.AVAILABLE:
        return context.getResources().getString(R.string.available);
      case WifiP2pDevice.INVITED:
        return context.getResources().getString(R.string.invited);
      case WifiP2pDevice.CONNECTED:
        return context.getResources().getString(R.string.connected);
      case WifiP2pDevice.FAILED:
        return context.getResources().getString(R.string.failed);
      case WifiP2pDevice.UNAVAILABLE:
        return context.getResources().getString(R.string.unavailable);
      default:
        return context.getResources().getString(R.string.unknown);

    }
  }

  /**
   * Removes at most one leading tag; 7 and 6 are the lengths of "[SHARE]" and "[TALK]". For
   * example, "[TALK]hi" gives "hi", and "[SHARE][TALK]x" gives "[TALK]x". Text without a tag is
   * returned unchanged, and text must not be null.
   */
  public static String stripNameTag(String text) {
    if (text.startsWith("[SHARE]")) {
      text = text.substring(7);
    } else if (text.startsWith("[TALK]")) {
      text = text.substring(6);
    }
    return text;
  }

  /**
   * Static and shared process-wide; it stays null until setGroupOwnerAddress is called.
   */
  private static InetAddress groupOwnerAddress;

  public static InetAddress getGroupOwnerAddress() {
    return groupOwnerAddress;
  }


  /**
   * The application must be an AnalyticsApplication or the cast throws. getShortClassName returns
   * a name such as ".ChatActivity" for a class in the app package, and substring(1) drops the dot.
   * The "&cd" field holds the screen name, and the hit is sent with it.
   */
  public static void sendScreenView(final Activity activity) {
    AnalyticsApplication application = (AnalyticsApplication)activity.getApplication();
    Tracker mTracker = application.getTracker();
    String simpleClassName = activity.getComponentName().getShortClassName();
    mTracker.set("&cd", simpleClassName.substring(1));
    mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * Window features must be requested before the activity sets its content, so call this early in
   * onCreate.
   */
  public static void setFullScreen(final Activity activity,boolean fullScreen) {
    Window window = activity.getWindow();
    if (fullScreen) {
      activity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      window.requestFeature(Window.FEATURE_NO_TITLE);

      // Lets the window show over the lock screen, dismiss the keyguard and keep the display on.
      final int flags =
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      window.addFlags(flags);
    }

    // Runs whether or not fullScreen is true: on KitKat and later it always hides the status and
    // navigation bars in sticky immersive mode.
    if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
      final View decorView = window.getDecorView();
      final int uiOptions =
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
          View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      decorView.setSystemUiVisibility(uiOptions);

      // The listener reapplies these flags whenever the system clears the fullscreen flag.
      decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(decorView));
    }
  }

  /**
   * Notification.Builder.build() exists only from API 16; older levels use getNotification().
   */
  @SuppressLint("NewApi")
  public static void showNotification(final NotificationManager notificationManager,
    final Notification.Builder builder, int id) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      notificationManager.notify(id, builder.getNotification());
    } else {
      notificationManager.notify(id, builder.build());
    }
  }

  /**
   * API 16 renamed the removal method, so older levels call the old name.
   */
  @SuppressLint("NewApi")
  public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      view.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    } else {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }
  }

  /**
   * Overwrites the shared address for every caller; null is accepted and stored.
   */
  public static void setGroupOwnerAddress(final InetAddress inetAddress) {
    groupOwnerAddress = inetAddress;
  }

  /**
   * Raw, untyped list shared process-wide; getMessages hands out this same instance, not a copy.
   */
  private static List messages = new ArrayList();

  public static List getMessages() {
    return messages;
  }

  /**
   * Must recognise the same tags that stripNameTag removes.
   */
  public static boolean hasNameTag(String text) {
    if (text.startsWith("[SHARE]")) {
      return true;
    } else if (text.startsWith("[TALK]")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clears in place, so every holder of getMessages() sees an empty list.
   */
  public static void clearMessages() {
    messages.clear();
  }
}
