package com.dallevan.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the car behind the adapter (a device, not rebuilt): an engine that runs from the
 * moment the car is made, and its OBD-II answers in SAE J1979 modes 01, 02, 03, 04 and 07. Each
 * answer is the data bytes after the mode and PID bytes, or null where the car has nothing.
 */
public class Car {
	/** Mode 01 PIDs the car has: load, coolant, rpm, speed, intake air, MAF, throttle, run time. */
	static final int[] PIDS = {0x04, 0x05, 0x0C, 0x0D, 0x0F, 0x10, 0x11, 0x1F};

	private final long started = System.currentTimeMillis();
	public final List<String> storedCodes = new ArrayList<String>(List.of("P0133", "P0300"));
	public final List<String> pendingCodes = new ArrayList<String>(List.of("P0171"));
	/** The values of the moment the first stored code was set; empty once codes are cleared. */
	private Map<Integer, int[]> freezeFrame = values();

	/** Mode 01: the current value of a PID, or its support bitmap for PID 00. */
	public synchronized int[] currentData(int pid) {
		if (pid == 0x00) {
			long bitmap = 0;
			for (int p : PIDS) {
				bitmap |= 1L << (32 - p);
			}
			return new int[] {(int) (bitmap >> 24) & 0xFF, (int) (bitmap >> 16) & 0xFF, (int) (bitmap >> 8) & 0xFF, (int) bitmap & 0xFF};
		}
		return values().get(pid);
	}

	/** Mode 02, frame 0: PID 02 is the code that stored the frame ("00 00" when none). */
	public synchronized int[] freezeFrameData(int pid, int frame) {
		if (frame != 0) {
			return null;
		}
		if (pid == 0x02) {
			return freezeFrame.isEmpty() ? new int[] {0, 0} : encode(storedCodes.get(0));
		}
		return freezeFrame.get(pid);
	}

	/** Modes 03 and 07: the count byte, then two bytes a code. */
	public synchronized int[] codes(boolean pending) {
		List<String> codes = pending ? pendingCodes : storedCodes;
		int[] data = new int[1 + 2 * codes.size()];
		data[0] = codes.size();
		for (int i = 0; i < codes.size(); i++) {
			int[] code = encode(codes.get(i));
			data[1 + 2 * i] = code[0];
			data[2 + 2 * i] = code[1];
		}
		return data;
	}

	/** Mode 04: clears stored and pending codes and the freeze frame. */
	public synchronized void clearCodes() {
		storedCodes.clear();
		pendingCodes.clear();
		freezeFrame = new TreeMap<Integer, int[]>();
	}

	/** A DTC such as P0133 as two bytes: letter (P, C, B, U) and first digit in the top four bits. */
	static int[] encode(String code) {
		int letter = "PCBU".indexOf(code.charAt(0));
		int rest = Integer.parseInt(code.substring(1), 16);
		return new int[] {(letter << 6) | (rest >> 8), rest & 0xFF};
	}

	/** Each PID's bytes now, by J1979's formulas; the engine idles at 800 rpm and revs up and down. */
	private Map<Integer, int[]> values() {
		double seconds = (System.currentTimeMillis() - started) / 1000.0;
		double rev = (1 - Math.cos(seconds / 2)) / 2;
		int rpm = (int) (800 + 2200 * rev);
		Map<Integer, int[]> values = new TreeMap<Integer, int[]>();
		values.put(0x04, new int[] {(int) ((20 + 50 * rev) * 255 / 100)});
		values.put(0x05, new int[] {(int) Math.min(90, 20 + seconds) + 40});
		values.put(0x0C, new int[] {rpm * 4 >> 8, rpm * 4 & 0xFF});
		values.put(0x0D, new int[] {(int) (90 * rev)});
		values.put(0x0F, new int[] {25 + 40});
		int maf = (int) (rpm * (1 + rev));
		values.put(0x10, new int[] {maf >> 8, maf & 0xFF});
		values.put(0x11, new int[] {(int) ((15 + 60 * rev) * 255 / 100)});
		values.put(0x1F, new int[] {(int) seconds >> 8, (int) seconds & 0xFF});
		return values;
	}
}
