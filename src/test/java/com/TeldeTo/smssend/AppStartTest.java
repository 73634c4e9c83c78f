/*
 * Resolves the launch intent that the package manager reports for the app and builds whichever
 * activity class that intent names. It checks that this is MainActivity, that its three home
 * buttons are shown and that its language spinner has three entries. The button texts and the
 * selected language are printed to the run log.
 */
package com.TeldeTo.smssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from the manifest's launcher activity, as a phone's launcher does. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherActivityShowsHomeScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.TeldeTo.smssend");
		// The class comes from the intent, not from a fixed name, so a changed launcher entry in
		// the manifest fails the assertion below.
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(start, launch).setup().get();

		assertEquals(MainActivity.class, home.getClass());
		StringBuilder shown = new StringBuilder("Home screen up:");
		for (int id : new int[] { R.id.plant_manage, R.id.plant_add, R.id.btnLanguage }) {
			Button button = home.findViewById(id);
			assertTrue(button.isShown());
			shown.append(" [").append(button.getText()).append("]");
		}
		Spinner language = home.findViewById(R.id.spLanguage);
		assertEquals(View.VISIBLE, language.getVisibility());
		assertEquals(3, language.getCount());
		shown.append(" language: ").append(language.getSelectedItem());
		System.out.println(shown);
	}
}
