package com.dallevan.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in for the phone's Bluetooth discovery: Robolectric's adapter only flips isDiscovering(),
 * so each discovery here announces the device in range (ACTION_FOUND), if any, and then its end
 * (ACTION_DISCOVERY_FINISHED). ObdAdapter.install sets the device in range.
 */
@Implements(BluetoothAdapter.class)
public class DiscoveringBluetoothAdapter extends ShadowBluetoothAdapter {
	static BluetoothDevice inRange;

	@Implementation
	@Override
	protected boolean startDiscovery() {
		boolean started = super.startDiscovery();
		Context context = RuntimeEnvironment.getApplication();
		if (inRange != null) {
			context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, inRange));
		}
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		return started;
	}
}
