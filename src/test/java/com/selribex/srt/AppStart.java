/*
 * Walks the app from its launcher screen through each screen it asks for, printing every screen's
 * visible text. It starts with Phone.setUp() and LoadActivity. Each loop prints the current
 * screen, waits until that screen has started another activity, and builds that activity from the
 * recorded Intent. The walk stops once a MainActivity is reached.
 */
package com.selribex.srt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.selribex.srt.activity.LoadActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README: mvn -q test -Dtest=AppStart): the backend stand-in, then the app from its launcher
 * activity, each activity it asks for started in turn, each screen printed, up to the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		Phone.setUp();
		Activity screen = Phone.launch(LoadActivity.class, new Intent(Intent.ACTION_MAIN));
		while (true) {
			print(screen);
			// MainActivity is the only exit. A screen that never starts another activity would
			// leave waitFor waiting.
			if (screen instanceof MainActivity) return;
			Activity from = screen;
			// A one-element array, because the lambda cannot assign to a local variable. It holds
			// the Intent found during polling.
			Intent[] next = {null};
			Phone.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
			// The recorded Intent is replayed through Robolectric, so the next screen receives the
			// same extras the app set.
			screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class), next[0]).setup().get();
			// A condition that is always true, used so pending work runs before the screen is
			// printed.
			Phone.waitFor(() -> true);
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("[" + screen.getClass().getSimpleName() + "]" + texts);
	}

	/**
	 * Depth-first over the view tree, in child order. Text is collected in on-screen hierarchy
	 * order, each entry prefixed with " | ".
	 */
	private static void collect(View view, StringBuilder texts) {
		// Skipping a view that is not visible also skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
