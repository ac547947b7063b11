/*
 * Checks which of the 32 PID rows in the chooser are enabled, then follows the chosen PIDs onto
 * the live screen. There the values must update, and Volver must empty the read list and
 * unregister the screen. chooseAndAccept covers the common path of checking rows and pressing
 * Aceptar. row and text read a row straight from a list's adapter and are shared with the other
 * screen tests.
 */
package com.dallevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.stubs.ObdAdapter;
import com.dallevan.stubs.Phone;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Choosing PIDs and watching their live values. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDatasTest {
	/** The mode 01 PIDs of the stand-in car. */
	private static final List<Integer> CAR_PIDS = Arrays.asList(0x04, 0x05, 0x0C, 0x0D, 0x0F, 0x10, 0x11, 0x1F);

	/**
	 * Asks the adapter for a fresh view with no recycled one, so rows outside the visible area can
	 * be read too.
	 */
	static View row(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The numbers are row positions, which in the chooser equal the PID, so 12 picks PID 0C.
	 */
	private static Phone chooseAndAccept(int... rows) throws Exception {
		Phone phone = new Phone().up(true);
		phone.tap("btnConnect");
		phone.tap("btnDatas");
		for (int row : rows) {
			phone.tap("listViewCheckBox " + row);
		}
		phone.tap("buttonAccept");
		return phone;
	}

	@Test
	public void datosEnablesTheCarsPidsAndAceptarListsTheChosen() throws Exception {
		Phone phone = new Phone().up(true);
		phone.tap("btnConnect");
		phone.tap("btnDatas");
		// Row position equals PID number for 00 to 1F. Only the eight PIDs in CAR_PIDS should be
		// enabled with black text; all others should be disabled and gray.
		for (int pid = 0; pid < 32; pid++) {
			View row = row(phone.front(), R.id.lwDatas, pid);
			boolean supported = CAR_PIDS.contains(pid);
			assertEquals("PID " + pid, supported, row.findViewById(R.id.listViewCheckBox).isEnabled());
			assertEquals(supported ? Color.BLACK : Color.GRAY, ((TextView) row.findViewById(R.id.listViewRowText)).getCurrentTextColor());
		}
		// Rows 12 and 13 are PIDs 0C and 0D, rpm and speed, and they come back in that order on
		// the live screen.
		phone.tap("listViewCheckBox 12");
		phone.tap("listViewCheckBox 13");
		phone.tap("buttonAccept");
		assertEquals(ShowOnlineDatasActivity.class, phone.front().getClass());
		assertEquals(2, ((ListView) phone.front().findViewById(R.id.lwShowDatas)).getAdapter().getCount());
		assertEquals("Revoluciones por min...", text(row(phone.front(), R.id.lwShowDatas, 0), R.id.listViewRowText));
		assertEquals("Velocidad del vehícu...", text(row(phone.front(), R.id.lwShowDatas, 1), R.id.listViewRowText));
	}

	@Test
	public void liveValuesAreDecodedAndChangeUntilVolver() throws Exception {
		// Row 31 is PID 1F, the engine run time, which Car counts in whole seconds since it was
		// built.
		Phone phone = chooseAndAccept(12, 31);
		Activity live = phone.front();
		// The engine swings between 800 and 3000 rpm, so the value has three or four digits
		// followed by .0.
		assertTrue(text(row(live, R.id.lwShowDatas, 0), R.id.listViewRowValue).matches("\\d{3,4}\\.0 rpm"));
		String runTime = text(row(live, R.id.lwShowDatas, 1), R.id.listViewRowValue);
		// Sleeps long enough for the run time to move at least one second, then lets the main
		// looper deliver the updated rows.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(runTime, runTime.matches("\\d+\\.0 segundos"));
		assertNotEquals(runTime, text(row(live, R.id.lwShowDatas, 1), R.id.listViewRowValue));
		phone.tap("buttonReturn");
		// Volver must empty the read list and remove the screen from the ELM327's listeners, so no
		// reads continue for a closed screen.
		assertTrue(Global.obd.getPidsToRead().isEmpty());
		assertEquals(OnlineDatasActivity.class, phone.front().getClass());
		assertFalse(((List<?>) ReflectionHelpers.getField(Global.obd, "listeners")).contains(live));
	}

	@Test
	public void aceptarWithNothingCheckedOpensAnEmptyLiveScreen() throws Exception {
		// Bluetooth is on but the adapter is out of range, and nothing connects; the chooser is
		// built straight after Global.Initialize.
		ObdAdapter.install(false);
		Global.obd = null;
		Global.Initialize(RuntimeEnvironment.getApplication());
		Activity datas = Robolectric.buildActivity(OnlineDatasActivity.class).setup().get();
		datas.findViewById(R.id.buttonAccept).performClick();
		// The live screen is built from the intent that Aceptar started, so it receives exactly
		// what the chooser sent.
		Activity live = Robolectric.buildActivity(ShowOnlineDatasActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals(0, ((ListView) live.findViewById(R.id.lwShowDatas)).getAdapter().getCount());
		// Nothing was read, so no dialog was ever shown.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
