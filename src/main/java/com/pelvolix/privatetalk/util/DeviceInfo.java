/*
 * Keeps this device's stored settings in the default shared preferences, reached through a
 * singleton tied to the application context. Every name getter reads "chatName" with the device
 * model as fallback, so they always agree. The setters write through one shared editor and commit
 * at once.
 */
package com.pelvolix.privatetalk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * This device's stored settings, kept in the app's default shared preferences (the file
 * ChatActivity and the chat settings use too). Keys: "chatName", "first_use", "avatar_path",
 * "version_check_time", "isAliveChat".
 */
public final class DeviceInfo {
	private static DeviceInfo instance = null;
	private final Context context;

	public SharedPreferences preferences;
	/**
	 * One long-lived editor; callers write through it and commit.
	 */
	public SharedPreferences.Editor editor;

	private DeviceInfo(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor shared by all callers; a commit writes every pending change made through it,
		// including changes made by other callers.
		this.editor = this.preferences.edit();
	}

	/**
	 * Keeps the application context, so any context may be passed. A new application (as in each
	 * test run) gets a new instance.
	 */
	public static synchronized DeviceInfo getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Compared by identity, so a different application context replaces the instance.
		if (instance == null || instance.context != appContext)
			instance = new DeviceInfo(appContext);
		return instance;
	}

	/**
	 * The chat name the user chose (pref "chatName"), by default this device's model name.
	 */
	private String getChatName() {
		// Read fresh on each call, so a name saved elsewhere shows up at once.
		return preferences.getString("chatName", Build.MODEL);
	}

	/**
	 * Plain (untagged) P2P name of this device; "[TALK]" is put in front of it for a room.
	 */
	public String getDeviceName() {
		return getChatName();
	}

	/**
	 * Name shown in the edit dialog and used when joining a room; never null.
	 */
	public String getDisplayName() {
		return getChatName();
	}

	/**
	 * Name shown on the main screen for this device.
	 */
	public String getName() {
		return getChatName();
	}

	public void setAvatarPath(String path) {
		editor.putString("avatar_path", path);
		// commit() writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	public void saveVersionCheckTime(long time) {
		editor.putLong("version_check_time", time);
		editor.commit();
	}
}
