/*
 * Checks ELM327 and PIDs against SAE J1979 rules without a device. answering builds an ELM327
 * whose line replies with a fixed string, so the support map, the value formulas and DTC parsing
 * can each be fed a single reply. The DTC replies cover both one-line and multi-frame CAN forms.
 * The last test checks that BluetoothConnector gives up with an IOException when its socket won't
 * connect.
 */
package com.dallevan.bluetooth.ELM327;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The ELM327's rules: the 0100 support map, the value formulas, DTC replies, the link. */
@RunWith(RobolectricTestRunner.class)
public class ELM327Test {

	/** An ELM327 whose line answers every command with the given reply. */
	private static ELM327 answering(final String reply) {
		// The reply is put in place only when a command's closing '\r' is written, so each command
		// reads it from its start.
		final ELM327 elm = new ELM327();
		elm.pids = new PIDs();
		elm.instr = new ByteArrayInputStream(new byte[0]);
		elm.ostr = new OutputStream() {
			@Override
			public void write(int b) {
				if (b == '\r') {
					elm.instr = new ByteArrayInputStream(reply.getBytes());
				}
			}
		};
		return elm;
	}

	@Test
	public void supportMapMarksEachPidByItsOwnBit() {
		ELM327 elm = answering("");
		// The most significant bit of byte A is PID 01. BE = 1011 1110 sets 01 and 07; 1F leaves
		// 0B clear. A8 = 1010 1000 sets 11 but not 12, and 13 = 0001 0011 sets 1F. PID 00 has no
		// bit of its own.
		ReflectionHelpers.callInstanceMethod(elm, "processSuporterDatas", ClassParameter.from(String.class, "41 00 BE 1F A8 13"));
		assertFalse(elm.getPids().getItems().get(0x00).getAviable());
		assertTrue(elm.getPids().getItems().get(0x01).getAviable());
		assertTrue(elm.getPids().getItems().get(0x07).getAviable());
		assertTrue(elm.getPids().getItems().get(0x11).getAviable());
		assertFalse(elm.getPids().getItems().get(0x0B).getAviable());
		assertFalse(elm.getPids().getItems().get(0x12).getAviable());
		assertTrue(elm.getPids().getItems().get(0x1F).getAviable());
	}

	@Test
	public void valueFormulasTruncateToWholeNumbers() {
		PIDs pids = new PIDs();
		// 200*100/255 = 78.4; 90-40 = 50; (100-128)*100/128 = -21.9 kept as -21; (26*256+248)/4 =
		// 1726. The -14 matches 101/2 cut to 50 before 64 is taken off. (256+244)/100 = 5 and
		// 256+44 = 300. PID 14 gives 0.
		assertEquals(78, pids.getValue(0x04, 200, 0), 0);
		assertEquals(50, pids.getValue(0x05, 90, 0), 0);
		assertEquals(-21, pids.getValue(0x06, 100, 0), 0);
		assertEquals(1726, pids.getValue(0x0C, 26, 248), 0);
		assertEquals(-14, pids.getValue(0x0E, 101, 0), 0);
		assertEquals(5, pids.getValue(0x10, 1, 244), 0);
		assertEquals(300, pids.getValue(0x1F, 1, 44), 0);
		assertEquals(0, pids.getValue(0x14, 200, 0), 0);
	}

	@Test
	public void multiLineCanReplySkipsFrameLabelsAndPadding() {
		// 008 is the byte count in hex: 43, the count 03 and three codes. The 00 padding after 04
		// 20 must be ignored, and the "0: " and "1: " labels are not data. In the second case, 014
		// is 20 bytes, which fills 6+7+7 with no padding.
		assertEquals(Arrays.asList("P0133", "P0300", "P0420"),
				answering("03\r008\r0: 43 03 01 33 03 00 \r1: 04 20 00 00 00 00 00 \r\r>").getErrorCodes());
		// Nine codes fill three frames to the last byte.
		assertEquals(Arrays.asList("P0133", "P0300", "P0420", "P0171", "P0172", "P0301", "P0302", "P0303", "P0304"),
				answering("03\r014\r0: 43 09 01 33 03 00 \r1: 04 20 01 71 01 72 03 \r2: 01 03 02 03 03 03 04 \r\r>").getErrorCodes());
	}

	@Test
	public void oneLineRepliesWithAndWithoutTheCountByte() {
		// The top two bits of a code's first byte pick its letter: C1 starts 11, so U; 92 starts
		// 10, so B. The mode 03 line carries the count 02; the mode 07 line has none and ends in
		// 00 00 padding.
		assertEquals(Arrays.asList("P0133", "U0123"), answering("03\r43 02 01 33 C1 23 \r\r>").getErrorCodes());
		assertEquals(Arrays.asList("P0171", "B1234"), answering("07\r47 01 71 92 34 00 00 \r\r>").getErrorCodesMode7());
	}

	@Test
	public void noDataIsReportedAsSuch() {
		// The NO DATA reply is passed through as a one-element list rather than an empty one.
		assertEquals(Arrays.asList("NO DATA"), answering("03\rNO DATA\r\r>").getErrorCodes());
	}

	@Test
	public void connectorFailsWhenTheAdapterDoesNotAnswer() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:1D:A5:68:98:8B");
		// Robolectric's socket refuses to connect once closed.
		device.createRfcommSocketToServiceRecord(ELM327.MY_UUID).close();
		try {
			new BluetoothConnector(device, true, adapter, null).connect();
			fail();
		} catch (IOException expected) {
		}
	}
}
