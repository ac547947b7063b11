/*
 * Drives the main screen to check its label and which buttons are enabled before and after
 * connecting. It also covers the ways connecting can fail: a refused socket, Bluetooth off, and no
 * adapter in range. Every failing case goes through assertConnectFails, and every check of the
 * screen goes through assertMainScreen, so a change to the screen's layout or wording is made in
 * one place.
 */
package com.dallevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dallevan.bluetooth.ELM327.ELM327;
import com.dallevan.stubs.ObdAdapter;
import com.dallevan.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, connecting to the adapter and releasing the link. */
@RunWith(RobolectricTestRunner.class)
public class DalleVanActivityTest {

	/**
	 * One flag checks all four buttons: btnConnect must be enabled only when not connected, and
	 * btnDatas, btnErrors and btnFreezeFrame only when connected.
	 */
	static void assertMainScreen(Activity main, String label, boolean connected) {
		assertEquals(DalleVanActivity.class, main.getClass());
		assertEquals(label, ((TextView) main.findViewById(R.id.lblInformacion)).getText().toString());
		assertEquals(!connected, main.findViewById(R.id.btnConnect).isEnabled());
		assertEquals(connected, main.findViewById(R.id.btnDatas).isEnabled());
		assertEquals(connected, main.findViewById(R.id.btnErrors).isEnabled());
		assertEquals(connected, main.findViewById(R.id.btnFreezeFrame).isEnabled());
	}

	/** Conectar shows the error with its progress dialog closed. */
	static void assertConnectFails(Phone phone) {
		phone.tap("btnConnect");
		assertMainScreen(phone.front(), "Error al conectar", false);
		// The latest dialog is the connect progress dialog, which must be dismissed on failure as
		// well as on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startShowsNotConnected() throws Exception {
		assertMainScreen(new Phone().up(true).front(), "No Conectado", false);
	}

	@Test
	public void connectShowsTheProtocolAndOpensTheScreens() throws Exception {
		Phone phone = new Phone().up(true);
		phone.front().findViewById(R.id.btnConnect).performClick();
		// The adapter is found at once; connecting to it and setting it up leave the main thread free.
		shadowOf(Looper.getMainLooper()).idle();
		// This is checked after idling but before settle, while the connect work is still pending,
		// so the dialog must still be up.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		phone.settle();
		// Once set up, the label carries the protocol that the adapter reported, and the progress
		// dialog is gone.
		assertMainScreen(phone.front(), "ISO 15765-4 CAN (11 bit ID, 500 kbaud)", true);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anAdapterThatRefusesTheLinkFailsToConnect() throws Exception {
		Phone phone = new Phone().up(true);
		// Robolectric's socket refuses to connect once closed.
		phone.obd.socket.close();
		assertConnectFails(phone);
	}

	@Test
	public void bluetoothOffFailsToConnect() throws Exception {
		Phone phone = new Phone().up(true);
		// Only the adapter's state changes; the device stays paired, so the failure comes from
		// Bluetooth being off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		assertConnectFails(phone);
	}

	@Test
	public void noAdapterInRangeFailsAfterFourDiscoveries() throws Exception {
		Phone phone = new Phone().up(false);
		assertConnectFails(phone);
		int discoveries = 0;
		// DiscoveringBluetoothAdapter broadcasts ACTION_DISCOVERY_FINISHED once for each
		// startDiscovery, so counting those intents counts the discoveries the app ran before
		// giving up.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				discoveries++;
			}
		}
		assertEquals(4, discoveries);
		// Tapped again with the adapter in range, it connects through a new ELM327 only.
		ELM327 first = Global.obd;
		// install(true) marks the same device as in range and takes over its socket, so the next
		// discovery finds it.
		phone.obd = ObdAdapter.install(true);
		phone.tap("btnConnect");
		assertMainScreen(phone.front(), "ISO 15765-4 CAN (11 bit ID, 500 kbaud)", true);
		// The ELM327 left from the failed attempt stays unconnected; the link belongs to the new
		// Global.obd.
		assertFalse(first.isConnected());
	}

	@Test
	public void finalizeReleasesTheLink() throws Exception {
		Phone phone = new Phone().up(true);
		phone.tap("btnConnect");
		assertTrue(phone.obd.socket.isConnected());
		// Finalize must both close the socket and clear Global.obd.
		Global.Finalize();
		assertFalse(phone.obd.socket.isConnected());
		assertNull(Global.obd);
	}
}
