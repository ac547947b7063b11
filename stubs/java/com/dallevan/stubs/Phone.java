package com.dallevan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallevan.Global;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the phone that runs the app (the start, not a test): under Robolectric it brings the
 * other stand-ins up (Bluetooth on with the "OBDII" adapter and its car, a network, the description
 * server), starts the launcher activity that the manifest names, and then takes taps from standard
 * input, one a line: a view's id name (btnConnect); an id name and a row (listViewCheckBox 12);
 * button1 or button2 for the open dialog; back. After each it lets the app settle and prints the
 * screen. At the end of input it leaves the main screen, which ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	public ObdAdapter obd;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		up(true);
		System.out.println(screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line.trim());
				tap(line.trim());
				System.out.println(screen());
			}
		}
		System.out.flush();
		while (!stack.isEmpty()) {
			tap("back");
		}
	}

	/** Brings the stand-ins up and starts the launcher activity. */
	public Phone up(boolean adapterInRange) throws Exception {
		// A new phone starts the app afresh, without the link of an earlier run in this JVM.
		Global.obd = null;
		obd = ObdAdapter.install(adapterInRange);
		DescriptionServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		push(launch);
		return this;
	}

	public Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	/** One tap, as the lines of standard input say, then lets the app settle. */
	public void tap(String what) {
		String[] words = what.split("\\s+");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (words[0].equals("back")) {
			front().onBackPressed();
		} else if (words[0].matches("button[12]") && dialog instanceof AlertDialog && dialog.isShowing()) {
			click(((AlertDialog) dialog).getButton(words[0].equals("button1") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
		} else {
			int id = front().getResources().getIdentifier(words[0], "id", front().getPackageName());
			if (words.length == 1) {
				click(front().findViewById(id));
			} else {
				AdapterView<?> list = find(front().getWindow().getDecorView(), AdapterView.class);
				click(row(list, Integer.parseInt(words[1])).findViewById(id));
			}
		}
		settle();
	}

	/** A tap does nothing on a missing or disabled view. */
	private static void click(View view) {
		if (view != null && view.isEnabled()) {
			view.performClick();
		}
	}

	/**
	 * Runs the main thread until the app is still: no progress dialog showing, started activities
	 * in front and finished ones gone; two minutes at most.
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 120000;
		while (!stack.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				stack.get(stack.size() - 1).pause().stop();
				push(started);
			} else if (front().isFinishing()) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			} else if (!busy() || System.currentTimeMillis() > end) {
				return;
			} else {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private static boolean busy() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	private void push(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen in front: its texts, buttons, list rows and an open dialog. */
	public String screen() {
		StringBuilder s = new StringBuilder("== " + front().getClass().getSimpleName() + "\n");
		print(front().findViewById(android.R.id.content), "", s);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
			s.append("[diálogo] ").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
			for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				View view = ((AlertDialog) dialog).getButton(button);
				if (view != null && view.getVisibility() == View.VISIBLE) {
					s.append("  (button").append(button == AlertDialog.BUTTON_POSITIVE ? 1 : 2).append(") ")
							.append(((TextView) view).getText()).append('\n');
				}
			}
		}
		return s.toString();
	}

	private static void print(View view, String indent, StringBuilder s) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				s.append(indent).append(i).append(':');
				print(row(list, i), " ", s);
				s.append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent, s);
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			s.append(indent);
			if (view instanceof CheckBox) {
				s.append(((CheckBox) view).isChecked() ? "[x]" : "[ ]");
			} else if (view instanceof android.widget.Button) {
				s.append('[').append(text.getText()).append(']');
			} else {
				s.append(text.getText());
			}
			s.append(view.isEnabled() ? "" : " (desactivado)").append(indent.equals(" ") ? "" : "\n");
		}
	}

	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
