package com.dallevan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.UUID;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the ELM327 Bluetooth adapter "OBDII" (a device, not rebuilt) with a Car behind it.
 * install() switches the phone's Bluetooth on, pairs the adapter and makes the app's RFCOMM socket
 * its line: each command up to '\r' is answered as an ELM327 with echo on (the command, '\r', the
 * reply lines, '\r\r>'), computed from the command and the car's state.
 */
public class ObdAdapter {
	public static final String ADDRESS = "00:1D:A5:68:98:8B";
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final Car car = new Car();
	public final BluetoothSocket socket;
	private final StringBuilder command = new StringBuilder();
	private final StringBuilder replies = new StringBuilder();

	private ObdAdapter(BluetoothDevice device) throws IOException {
		// Robolectric gives every device and UUID one shared socket: the one the app will open.
		socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
		ReflectionHelpers.setField(shadowOf(socket), "outputStream", new OutputStream() {
			@Override
			public void write(int b) {
				receive((char) b);
			}
		});
		ReflectionHelpers.setField(shadowOf(socket), "inputStream", new InputStream() {
			@Override
			public int available() {
				synchronized (replies) {
					return replies.length();
				}
			}

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				synchronized (replies) {
					while (replies.length() == 0) {
						try {
							replies.wait();
						} catch (InterruptedException e) {
							throw new InterruptedIOException();
						}
					}
					int n = Math.min(len, replies.length());
					for (int i = 0; i < n; i++) {
						b[off + i] = (byte) replies.charAt(i);
					}
					replies.delete(0, n);
					return n;
				}
			}
		});
	}

	/**
	 * Switches Bluetooth on and pairs the adapter; with inRange it answers every discovery.
	 */
	public static ObdAdapter install(boolean inRange) throws IOException {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
		BluetoothDevice device = bluetooth.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("OBDII");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		DiscoveringBluetoothAdapter.inRange = inRange ? device : null;
		return new ObdAdapter(device);
	}

	private synchronized void receive(char c) {
		if (c != '\r') {
			command.append(c);
			return;
		}
		String echo = command.toString();
		command.setLength(0);
		String reply = echo + "\r" + answer(echo.replace(" ", "").toUpperCase()) + "\r\r>";
		synchronized (replies) {
			replies.append(reply);
			replies.notifyAll();
		}
	}

	/** The reply lines to one command, without the echo and the prompt. */
	String answer(String cmd) {
		if (cmd.equals("ATZ") || cmd.equals("ATWS")) {
			return "ELM327 v1.5";
		}
		if (cmd.equals("ATSP0")) {
			return "OK";
		}
		if (cmd.equals("ATDP")) {
			return "AUTO, ISO 15765-4 (CAN 11/500)";
		}
		if (cmd.equals("ATDPN")) {
			return "A6";
		}
		if (!cmd.matches("([0-9A-F]{2})+")) {
			return "?";
		}
		int mode = Integer.parseInt(cmd.substring(0, 2), 16);
		int pid = cmd.length() >= 4 ? Integer.parseInt(cmd.substring(2, 4), 16) : -1;
		int[] data = null;
		if (mode == 0x01 && pid >= 0) {
			data = car.currentData(pid);
		} else if (mode == 0x02 && cmd.length() == 6) {
			data = car.freezeFrameData(pid, Integer.parseInt(cmd.substring(4, 6), 16));
			if (data != null) {
				return bytes(0x42, pid, 0) + bytes(data);
			}
		} else if (mode == 0x03 || mode == 0x07) {
			return frames(0x40 + mode, car.codes(mode == 0x07));
		} else if (mode == 0x04) {
			car.clearCodes();
			return "44";
		}
		return data == null ? "NO DATA" : bytes(0x40 + mode, pid) + bytes(data);
	}

	/**
	 * A CAN reply: one line when it fits a single frame (7 bytes), else the byte count and the
	 * frames "0: " (6 bytes) and "1: ", "2: "... (7 bytes, the last padded with 00).
	 */
	private static String frames(int mode, int[] data) {
		int[] all = new int[data.length + 1];
		all[0] = mode;
		System.arraycopy(data, 0, all, 1, data.length);
		if (all.length <= 7) {
			return bytes(all);
		}
		StringBuilder lines = new StringBuilder(String.format("%03X", all.length));
		for (int frame = 0, start = 0; start < all.length; frame++) {
			int size = frame == 0 ? 6 : 7;
			lines.append('\r').append(frame).append(": ");
			for (int i = start; i < start + size; i++) {
				lines.append(bytes(i < all.length ? all[i] : 0));
			}
			start += size;
		}
		return lines.toString();
	}

	/** Each byte as two upper-case hex digits followed by a space, as the ELM327 prints them. */
	private static String bytes(int... values) {
		StringBuilder s = new StringBuilder();
		for (int value : values) {
			s.append(String.format("%02X ", value));
		}
		return s.toString();
	}
}
