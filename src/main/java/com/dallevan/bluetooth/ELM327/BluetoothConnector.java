package com.dallevan.bluetooth.ELM327;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens an RFCOMM link to the device: the given UUID candidates first, then the serial-port
 * service that the ELM327 offers.
 */
public class BluetoothConnector {
	private BluetoothDevice device;
	private boolean secure;
	private BluetoothAdapter adapter;
	private List<UUID> uuidCandidates = new ArrayList<UUID>();

	public BluetoothConnector(BluetoothDevice device, boolean secure, BluetoothAdapter adapter, List<UUID> uuidCandidates) {
		this.device = device;
		this.secure = secure;
		this.adapter = adapter;
		if (uuidCandidates != null) {
			this.uuidCandidates.addAll(uuidCandidates);
		}
		this.uuidCandidates.add(ELM327.MY_UUID);
	}

	/**
	 * Connects to the first candidate that answers.
	 * @return the connected socket
	 * @throws IOException when no candidate connects
	 */
	public BluetoothSocketWrapper connect() throws IOException {
		// A running discovery slows the connection down.
		adapter.cancelDiscovery();
		IOException last = null;
		for (UUID uuid : uuidCandidates) {
			BluetoothSocket socket = secure ? device.createRfcommSocketToServiceRecord(uuid)
					: device.createInsecureRfcommSocketToServiceRecord(uuid);
			try {
				socket.connect();
				return new BluetoothSocketWrapper(socket);
			} catch (IOException e) {
				last = e;
				socket.close();
			}
		}
		throw last;
	}

	/**
	 * The connected socket, seen through its streams.
	 */
	public static class BluetoothSocketWrapper {
		private BluetoothSocket socket;

		BluetoothSocketWrapper(BluetoothSocket socket) {
			this.socket = socket;
		}

		public InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		public OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
