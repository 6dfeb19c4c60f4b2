/*
 * List adapter that shows Wi-Fi P2P peers as rows with a name, status text and a display icon,
 * reusing a row view when the list passes one in. A row whose device status is CONNECTED shows a
 * disconnect button wired to DeviceDisconnectListener, which calls back into the activity held
 * here; other rows hide that button.
 */
package com.pelvolix.privatetalk.WFD;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.privatetalk.AppUtils;
import com.pelvolix.privatetalk.R;

import java.util.List;

final class WifiP2pDeviceAdapter extends ArrayAdapter<Object> {
	private Context context;
	private List devices;
	final NearShareTVActivity activity;

	public WifiP2pDeviceAdapter(NearShareTVActivity activity, Context context,
			List devices) {
		super(context, R.layout.row_devices, devices);
		this.activity = activity;
		this.context = context;
		this.devices = devices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with no parent means the root layout parameters from row_devices are not
			// applied to the row.
			v = vi.inflate(R.layout.row_devices, null);
		}

		// With an empty list, the reused or freshly inflated row is returned unchanged.
		if (devices.size() > 0) {
			WifiP2pDevice device = (WifiP2pDevice) devices.get(position);
			if (device != null) {
				TextView top = (TextView) v.findViewById(R.id.device_name);
				TextView bottom = (TextView) v.findViewById(R.id.device_details);
				ImageView typeImage = (ImageView) v.findViewById(R.id.icon);
				if (top != null) {
					top.setText(device.deviceName);
					typeImage.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.ic_display));
				}
				if (bottom != null) {
					bottom.setText(AppUtils.getStatusString(context,
							device.status));
				}

				ImageView disconnectIcon = (ImageView) v
						.findViewById(R.id.btn_disconnect);
				// Visibility is set in both branches because a reused row may still carry the
				// previous device's state.
				if (device.status == WifiP2pDevice.CONNECTED) {
					disconnectIcon.setVisibility(View.VISIBLE);
					disconnectIcon
							.setOnClickListener(new DeviceDisconnectListener(this));
				} else
					disconnectIcon.setVisibility(View.GONE);
			}
		}
		return v;
	}
}
