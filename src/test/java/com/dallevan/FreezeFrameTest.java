/*
 * Connects, opens the freeze frame screen, and checks the stored trouble code and each decoded
 * value. It then deletes the codes and checks that the screen reports no frame and sets no adapter
 * on its list.
 */
package com.dallevan;

import static com.dallevan.OnlineDatasTest.row;
import static com.dallevan.OnlineDatasTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.dallevan.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The freeze frame that the car stored with its first trouble code. */
@RunWith(RobolectricTestRunner.class)
public class FreezeFrameTest {

	@Test
	public void freezeFrameShowsTheCodeAndTheValuesUntilTheCodesAreDeleted() throws Exception {
		Phone phone = new Phone().up(true);
		phone.tap("btnConnect");
		phone.tap("btnFreezeFrame");
		assertEquals("P0133 - Sensor de oxígeno, banco 1 sensor 1: respuesta lenta",
				((TextView) phone.front().findViewById(R.id.txtFreezeFrameDTC)).getText().toString());
		// The car stored its frame as the engine started: idling, cold, standing still.
		String[] expected = {"20.0 %", "20.0 °C", "800.0 rpm", "0.0 km/h", "25.0 °C", "8.0 gramos/seg", "14.0 %", "0.0 segundos"};
		// Car takes its frame when it is built, at zero seconds. Rows follow PID order 04, 05, 0C,
		// 0D, 0F, 10, 11, 1F. Load 51*100/255 = 20.0, coolant 60-40 = 20, rpm 3200/4 = 800, air
		// 65-40 = 25, MAF 800/100 = 8.0. Throttle byte 38 gives 14.9, which shows as 14.0.
		assertEquals(expected.length, ((ListView) phone.front().findViewById(R.id.lwShowDatas)).getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(row(phone.front(), R.id.lwShowDatas, i), R.id.listViewRowValue));
		}
		assertEquals("Revoluciones por min...", text(row(phone.front(), R.id.lwShowDatas, 2), R.id.listViewRowText));
		phone.tap("buttonReturn");
		// Clearing the codes also empties the car's frame, so PID 02 of frame 0 answers 00 00,
		// which the screen reads as no frame.
		Global.obd.deleteErrors();
		phone.tap("btnFreezeFrame");
		assertEquals("No se han encontrado datos estáticos.",
				((TextView) phone.front().findViewById(R.id.txtFreezeFrameDTC)).getText().toString());
		assertNull(((ListView) phone.front().findViewById(R.id.lwShowDatas)).getAdapter());
	}
}
