package com.pelvolix.privatetalk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The user's chat settings, kept in the default shared preferences (the same file DeviceInfo
 * and MainActivity read).
 */
public final class UserSettings {
    private static UserSettings instance;
    private final Context context;
    private final SharedPreferences preferences;

    private UserSettings(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Keeps the application context; a new application (as in each test run) gets a new instance.
     */
    public static synchronized UserSettings getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new UserSettings(appContext);
        }
        return instance;
    }

    /**
     * The name this user appears under in the chat: the display name stored under "chatName"
     * (the edit-name dialog), or the device model before one was set, as DeviceInfo reads it.
     * Never null.
     */
    public String getAvatar() {
        return preferences.getString("chatName", Build.MODEL);
    }

    /**
     * Stores the chosen avatar's asset file name under "avatar".
     */
    public void setAvatar(String avatar) {
        preferences.edit().putString("avatar", avatar).commit();
    }

    /**
     * Stored under "isAliveChat"; MainActivity asks the open chat to confirm leaving while it is
     * true.
     */
    public void setChatOpen(boolean open) {
        preferences.edit().putBoolean("isAliveChat", open).commit();
    }
}
