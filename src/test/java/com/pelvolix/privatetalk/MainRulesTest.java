/*
 * Checks the rules behind the main-screen jobs: the permission request is gated on whether
 * GET_ACCOUNTS is already held, status codes map to labels, only group owners with a room tag are
 * listed, and room tags are recognised and stripped at the start of a name.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static com.pelvolix.privatetalk.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the main-screen jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
    /**
     * The name also serves as the address, so each device is distinct. groupCapability 1 sets
     * WifiP2pDevice's group owner bit, and 0 leaves it clear.
     */
    private static WifiP2pDevice device(String name, boolean groupOwner) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = name;
        device.groupCapability = groupOwner ? 1 : 0;
        return device;
    }

    @Test
    public void permissionIsAskedForUnlessHeld() {
        // With no grant, setup requests the permission with code 5 and adds no list fragment until
        // a granted answer arrives.
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, shadowOf(granted).getLastRequestedPermission().requestCode);
        assertNull(list(granted));
        granted.onRequestPermissionsResult(5, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(list(granted));
        assertFalse(granted.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // When the permission is already held, no request is made and the fragment is added during
        // setup.
        MainActivity held = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(held).getLastRequestedPermission());
        assertNotNull(list(held));
    }

    @Test
    public void deviceStatusLabels() {
        DeviceListFragment fragment = list(start());
        int[] states = {WifiP2pDevice.CONNECTED, WifiP2pDevice.INVITED, WifiP2pDevice.FAILED,
                WifiP2pDevice.AVAILABLE, WifiP2pDevice.UNAVAILABLE, 42};
        String[] labels = {"Connected", "Invited", "Failed", "Available", "Unavailable", "Unknown"};
        for (int i = 0; i < states.length; i++) {
            assertEquals(labels[i], fragment.getDeviceStatus(states[i]));
            assertEquals(labels[i], AppUtils.getStatusString(fragment.getActivity(), states[i]));
        }
    }

    @Test
    public void onlyTaggedGroupOwnersAreListed() {
        DeviceListFragment fragment = list(start());
        // PeerListUpdater runs directly on the test thread. Of the four devices, only the tagged
        // owner passes; the untagged owner, the tagged non-owner and the owner with a misspelled,
        // wrongly cased tag are all dropped.
        new PeerListUpdater(fragment, new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(device("[TALK]Bob", true),
                device("Dave", true), device("[TALK]Eve", false), device("Talk]Fay", true))))).run();
        assertEquals(1, fragment.getListAdapter().getCount());
        assertEquals("[TALK]Bob", ((WifiP2pDevice) fragment.getListAdapter().getItem(0)).deviceName);
    }

    @Test
    public void roomNamePrefixes() {
        assertTrue(AppUtils.hasNameTag("[TALK]Bob"));
        assertTrue(AppUtils.hasNameTag("[SHARE]Ann"));
        // A tag counts only at the start of the name; stripping leaves untagged names unchanged.
        assertFalse(AppUtils.hasNameTag("Carl [TALK]"));
        assertEquals("Bob", AppUtils.stripNameTag("[TALK]Bob"));
        assertEquals("Ann", AppUtils.stripNameTag("[SHARE]Ann"));
        assertEquals("Carl", AppUtils.stripNameTag("Carl"));
    }
}
