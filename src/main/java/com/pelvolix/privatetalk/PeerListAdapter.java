package com.pelvolix.privatetalk;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Builds each row of the peer list from a WifiP2pDevice. A row shows the name and the status text,
 * plus an icon chosen by a name prefix and a disconnect button that appears only for connected
 * peers. The same list object backs both ArrayAdapter and the devices field, so changes to it show
 * up once notifyDataSetChanged is called.
 */
final class PeerListAdapter extends ArrayAdapter {
    final DeviceListFragment fragment;
    private List devices;

    public PeerListAdapter(DeviceListFragment fragment, Context context, List list) {
        super(context, R.layout.row_devices, list);
        this.fragment = fragment;
        this.devices = list;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View retourView = view;
        if (retourView == null) {
            // A row is inflated only when no recycled view is supplied.
            retourView = ((LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_devices, null);
        }
        // A non-null empty list makes this method return null. A null list goes on to the get
        // call.
        if (this.devices != null && this.devices.size() <= 0) {
            retourView = null;
        } else {
            WifiP2pDevice device = (WifiP2pDevice) this.devices.get(i);
            // A null entry leaves a recycled row with whatever it showed before.
            if (device != null) {
                TextView nameView = (TextView) retourView.findViewById(R.id.device_name);
                TextView status = (TextView) retourView.findViewById(R.id.device_details);
                ImageView iconView = (ImageView) retourView.findViewById(R.id.icon);
                if (nameView != null) {
                    nameView.setText(device.deviceName);
                    // A name starting with "[SHARE]" gets the app icon, and any other name gets
                    // the group icon.
                    if (nameView.getText().toString().startsWith("[SHARE]")) {
                        iconView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.app_icon));
                    } else {
                        iconView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_group));
                    }
                }
                if (status != null) {
                    status.setText(fragment.getDeviceStatus(device.status));
                }
                ImageView iconDisconnectBtn = (ImageView) retourView.findViewById(R.id.btn_disconnect);
                // Because rows are recycled, the button's image and visibility are reset on every
                // bind.
                iconDisconnectBtn.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_disconnect));
                if (device.status == WifiP2pDevice.CONNECTED) {
                    iconDisconnectBtn.setVisibility(View.VISIBLE);
                    // Connected rows get a new listener on each bind, and that listener
                    // disconnects through the fragment.
                    iconDisconnectBtn.setOnClickListener(new PeerDisconnectClickListener(this));
                } else {
                    iconDisconnectBtn.setVisibility(View.GONE);
                }
            }
        }
        return retourView;
    }
}
