/*
 * Reads and writes chat settings in the default shared preferences. getInstance builds a new
 * object on each call, so nothing is cached and every read sees the stored values. Each setter
 * commits its own editor at once.
 */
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
    private final SharedPreferences preferences;

    private UserSettings(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static UserSettings getInstance(Context context) {
        // A new object on every call; it keeps no state besides the preferences.
        return new UserSettings(context);
    }

    /**
     * The name this user appears under in the chat: the display name stored under "chatName"
     * (the edit-name dialog), or the device model before one was set, as DeviceInfo reads it.
     * Never null.
     */
    public String getChatName() {
        return preferences.getString("chatName", Build.MODEL);
    }

    /**
     * Stores the chosen avatar's asset file name under "avatar".
     */
    public void setAvatar(String avatar) {
        // commit() writes synchronously; its boolean result is not checked.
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
