/*
 * Writes through Log, then reads back the day's file under Logs_dallevan on external storage. It
 * checks that entries are appended in order, and that starting a new day's file removes a log ten
 * days old while keeping one two days old.
 */
package com.dallevan.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day's log file on external storage. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
	/**
	 * 24*60*60*1000 = 86,400,000 milliseconds.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Uses the same "dd-MM-yyyy" pattern as Date.formatDate2, so the name matches what Log writes.
	 */
	private static File logFile(long millis) {
		String date = new SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(millis));
		return new File(Environment.getExternalStorageDirectory(), "Logs_dallevan/Log" + date + ".txt");
	}

	@Test
	public void writeAppendsLinesToTheDaysFile() throws Exception {
		Log.write("primera entrada");
		Log.write("segunda entrada");
		String text = new String(Files.readAllBytes(logFile(System.currentTimeMillis()).toPath()), StandardCharsets.UTF_8);
		// Each entry ends in "\r\n" after some prefix and a space, and the second entry follows
		// the first.
		assertTrue(text, text.matches("(?s).* primera entrada\r\n.* segunda entrada\r\n.*"));
	}

	@Test
	public void aNewDaysFileDeletesLogsOverSevenDaysOld() throws Exception {
		File old = logFile(System.currentTimeMillis() - 10 * DAY);
		File recent = logFile(System.currentTimeMillis() - 2 * DAY);
		old.getParentFile().mkdirs();
		// Ten days and two days old, so only the first is past the seven-day limit, and neither is
		// today's file.
		assertTrue(old.createNewFile() && recent.createNewFile());
		Log.write("nuevo día");
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}
}
