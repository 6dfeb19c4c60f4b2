package com.pelvolix.privatetalk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelvolix.privatetalk.ui.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_use", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void grantedAccountsOpenTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        MainActivity activity = start();
        assertEquals("PrivateTalk 1.0", activity.getTitle().toString());
        assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.my_name)).getText().toString());
        assertEquals("Available", ((TextView) activity.findViewById(R.id.my_status)).getText().toString());
        assertTrue(activity.findViewById(R.id.multiple_actions) instanceof FloatingActionsMenu);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedAccountsCloseTheApp() {
        MainActivity activity = start();
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
