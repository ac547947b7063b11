/*
 * Opens the errors screen on a connected phone and checks its rows of code and description: stored
 * codes first, then pending ones. Descriptions come from the server while there is a network, and
 * Server.NO_DESCRIPTION's text is shown without one. It also checks the delete dialog: the
 * negative button keeps the codes and the positive one clears them in the car.
 */
package com.dallevan;

import static com.dallevan.OnlineDatasTest.row;
import static com.dallevan.OnlineDatasTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dallevan.stubs.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Reading the trouble codes with their descriptions, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class ShowErrorsTest {

	/**
	 * Builds one "code: description" line per row, so an empty list gives "".
	 */
	private static String rows(Activity errors) {
		StringBuilder s = new StringBuilder();
		int count = ((ListView) errors.findViewById(R.id.lwShowDatas)).getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View row = row(errors, R.id.lwShowDatas, i);
			s.append(text(row, R.id.listViewRowText1)).append(": ").append(text(row, R.id.listViewRowText2)).append('\n');
		}
		return s.toString();
	}

	private static Phone openErrors() throws Exception {
		Phone phone = new Phone().up(true);
		phone.tap("btnConnect");
		phone.tap("btnErrors");
		return phone;
	}

	@Test
	public void erroresListsStoredThenPendingCodesWithDescriptionsWhileOnline() throws Exception {
		Phone phone = openErrors();
		// P0133 and P0300 are Car's stored codes, from mode 03; P0171 is its pending one, from
		// mode 07.
		assertEquals("P0133: Sensor de oxígeno, banco 1 sensor 1: respuesta lenta\n"
				+ "P0300: Fallo de encendido aleatorio o en varios cilindros\n"
				+ "P0171: Sistema demasiado pobre, banco 1\n", rows(phone.front()));
		// A new read changes the rows only on the main thread, so the list never sees another count
		// than its adapter's.
		ListView list = (ListView) phone.front().findViewById(R.id.lwShowDatas);
		// The paused executor runs only the background part, leaving the main looper untouched.
		// Any change to the adapter's rows made off the main thread would therefore show up as a
		// count mismatch below.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		list.getRootView().findViewById(R.id.buttonActualizar).performClick();
		background.runAll();
		// Restores the default executor before settle runs the main-thread part of the read.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		phone.settle();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, every row falls back to the no-description text.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		phone.tap("buttonActualizar");
		assertEquals("P0133: Descripción no disponible.\n"
				+ "P0300: Descripción no disponible.\n"
				+ "P0171: Descripción no disponible.\n", rows(phone.front()));
		Activity errors = phone.front();
		phone.tap("buttonReturn");
		assertFalse(((List<?>) ReflectionHelpers.getField(Global.obd, "listeners")).contains(errors));
	}

	@Test
	public void borrarAsksAndSiDeletesTheCodesInTheCar() throws Exception {
		Phone phone = openErrors();
		phone.tap("buttonDeleteErrors");
		// In Android's AlertDialog, button2 is the negative button, so all three codes must stay
		// in the car and on the screen.
		phone.tap("button2");
		assertEquals(3, phone.obd.car.storedCodes.size() + phone.obd.car.pendingCodes.size());
		assertEquals(3, rows(phone.front()).split("\n").length);
		phone.tap("buttonDeleteErrors");
		// button1 is the positive button: the list empties, and a new read through Actualizar
		// finds nothing in the car.
		phone.tap("button1");
		assertEquals("", rows(phone.front()));
		phone.tap("buttonActualizar");
		assertEquals("", rows(phone.front()));
		assertEquals(0, phone.obd.car.storedCodes.size() + phone.obd.car.pendingCodes.size());
	}
}
