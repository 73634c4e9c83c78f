/*
 * Drives MainActivity, the password dialog, SettingActivity, the language switch and the help
 * screen through Robolectric, using static helpers that Plant and the other test classes reuse.
 * Settings are read back both from the MY_PREF shared preferences and from MainActivity's static
 * fields. Several tests therefore restart MainActivity from the intent a screen started, to see
 * the values it reloads. Started activities are checked by draining the shadow's queue of started
 * intents in order, so the permission request has to be drained first.
 */
package com.TeldeTo.smssend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, password dialog, settings, language and help, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static MainActivity startHome() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Mode 0 is MODE_PRIVATE; the same name returns the preferences the app writes.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/**
	 * Runs everything queued on the main looper, such as a dialog being shown or a spinner's
	 * selection callback, which would otherwise not run before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button, types into the text dialog it shows and presses OK, or cancel when text is null. */
	static void answerDialog(View button, String text) {
		button.performClick();
		idle();
		// This is the dialog the click showed; its shadow view is the one passed to setView, here
		// passwordDialog's EditText.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		if (text == null) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) shadowOf(dialog).getView()).setText(text);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		idle();
	}

	/** Home, then plant_add with the default password, as the user reaches the settings. */
	static SettingActivity openSettings() {
		MainActivity home = startHome();
		// Removes the permission request from the started-intent queue, so the next entry read is
		// the one that the correct password starts.
		shadowOf(home).getNextStartedActivity(); // the permission request
		answerDialog(home.findViewById(R.id.plant_add), "00000");
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void startLoadsDefaultsAndAsksForSmsPermissions() {
		MainActivity home = startHome();

		// With empty preferences these are the defaults MainActivity loads; the message texts are
		// built from the default user code 12345.
		assertEquals("+39", MainActivity.phoneNumber1);
		assertEquals("+39", MainActivity.phoneNumber);
		assertEquals("12345", MainActivity.smUserCode);
		assertEquals("00000", MainActivity.smpassword);
		assertEquals("12345 stato", MainActivity.smMessageText3);
		assertEquals("12345 ins ", MainActivity.smMessageText5);
		assertEquals("12345 uscita 4 off", MainActivity.smMessageText68);
		assertEquals("Plant 1", MainActivity.spinArray[0]);
		assertEquals("Plant 3", MainActivity.plant3);
		// The three permissions must be requested together, in this order.
		assertArrayEquals(new String[] { Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_PHONE_STATE }, shadowOf(home).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void plantManageOpensPlantControl() {
		MainActivity home = startHome();
		home.findViewById(R.id.plant_manage).performClick();
		assertEquals(SendActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordDialogGuardsSettings() {
		MainActivity home = startHome();
		shadowOf(home).getNextStartedActivity(); // the permission request

		// Cancel must neither open settings nor close home.
		answerDialog(home.findViewById(R.id.plant_add), null);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());

		// A wrong password shows the error alert and starts nothing.
		answerDialog(home.findViewById(R.id.plant_add), "11111");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.smsAnswer), shadowOf(error).getTitle().toString());
		assertEquals(home.getString(R.string.errorMessage), shadowOf(error).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());

		// The default password opens settings, and home finishes itself.
		answerDialog(home.findViewById(R.id.plant_add), "00000");
		assertEquals(SettingActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsSaveStoresValuesAndHomeFollowsThem() {
		SettingActivity settings = openSettings();
		EditText phone2 = settings.findViewById(R.id.phone_no_edit_text2);
		EditText code = settings.findViewById(R.id.code_no_edit_text);
		assertEquals("+39", phone2.getText().toString());
		assertEquals("12345", code.getText().toString());
		// The plant 1 firmware field starts at 0 when nothing is stored.
		assertEquals("0", ((EditText) settings.findViewById(R.id.swCode1)).getText().toString());

		phone2.setText("+393331234567");
		code.setText("54321");
		((EditText) settings.findViewById(R.id.password_no_edit_text)).setText("777");
		((EditText) settings.findViewById(R.id.plant2)).setText("Casa");
		((EditText) settings.findViewById(R.id.swCode2)).setText("2.95");
		((RadioButton) settings.findViewById(R.id.radio3)).setChecked(true);
		settings.findViewById(R.id.btnSave).performClick();

		SharedPreferences stored = prefs(MainActivity.MY_PREF);
		assertEquals("+393331234567", stored.getString("smPhoneNoEditText2", null));
		assertEquals("54321", stored.getString("smUserCode", null));
		assertEquals("777", stored.getString("smpassword", null));
		assertEquals("2.95", stored.getString("sw2", null));
		assertEquals(R.id.radio3, stored.getInt("mselectedOption2", 0));
		// Plant 1 was not touched, so its stored option is the default radio0.
		assertEquals(R.id.radio0, stored.getInt("mselectedOption1", 0));
		assertEquals("Casa", MainActivity.plant2);
		assertEquals("+393331234567", MainActivity.phoneNumber2);
		assertEquals(settings.getString(R.string.settingssaved), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// A fresh MainActivity reloads the preferences, so its messages now carry the new user
		// code 54321 and the renamed plant.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals("54321 disins", MainActivity.smMessageText2);
		assertEquals("54321 uscita 1 on", MainActivity.smMessageText61);
		assertEquals("Casa", MainActivity.spinArray[1]);
		assertEquals("777", MainActivity.smpassword);
		assertEquals(R.id.radio3, MainActivity.mselectedOption2);

		// A new SettingActivity must restore the saved radio choice for plant 2.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.radio3)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.radio2)).isChecked());
	}

	@Test
	public void settingsBackAndMenuBackReturnHomeWithoutSaving() {
		SettingActivity settings = openSettings();
		((EditText) settings.findViewById(R.id.code_no_edit_text)).setText("999");
		// Back discards the edited code 999; the second round does the same through the menu, and
		// the last checks show that nothing was stored.
		Plant.back(settings);
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings = openSettings();
		((EditText) settings.findViewById(R.id.code_no_edit_text)).setText("999");
		shadowOf(settings).clickMenuItem(R.id.menu_back);
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Neither exit wrote the user code to the preferences, and the static value stays the
		// default.
		assertFalse(prefs(MainActivity.MY_PREF).contains("smUserCode"));
		assertEquals("12345", MainActivity.smUserCode);
	}

	@Test
	public void languageChoiceBringsHomeBackInThatLanguage() {
		// With Locale.US as the default, the spinner starts at position 1 and the default locale
		// is reduced to the language alone.
		Locale.setDefault(Locale.US);
		MainActivity home = startHome();
		idle();
		assertEquals(1, ((Spinner) home.findViewById(R.id.spLanguage)).getSelectedItemPosition());
		assertEquals(Locale.ENGLISH, Locale.getDefault());
		// Texts are indexed by spinner position: 0 Italian, 1 English, 2 French. The loop visits
		// 1, 2, then 0, so the first pass keeps English and each later pass switches language.
		String[] texts = { "Gestione impianto", "Plant control", "Contrôle de l'installation" };
		for (int position : new int[] { 1, 2, 0 }) {
			Spinner language = home.findViewById(R.id.spLanguage);
			language.setSelection(position);
			idle();
			home.findViewById(R.id.btnLanguage).performClick();
			assertTrue(home.isFinishing());
			// The chosen position is saved in the locale preferences before home restarts.
			assertEquals(position, prefs("locale").getInt("Locale", -1));

			// The next home is built from the intent the old one started, and the next pass works
			// on it.
			home = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity())
					.setup().get();
			assertEquals(texts[position], ((Button) home.findViewById(R.id.plant_manage)).getText().toString());
		}
	}

	@Test
	public void menuOpensHelpFromHomeAndSettingsAndBackClosesHome() {
		// The controller is kept so that home can be destroyed at the end, after back finishes it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		shadowOf(home).clickMenuItem(R.id.menu_info);
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(helpActivity.class.getName(), help.getComponent().getClassName());

		SettingActivity settings = openSettings();
		shadowOf(settings).clickMenuItem(R.id.menu_info);
		assertEquals(helpActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(settings.isFinishing());

		helpActivity helpScreen = Robolectric.buildActivity(helpActivity.class, help).setup().get();
		// The help layout's root is a scroll container whose first child is the help text view.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) helpScreen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(helpScreen.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
		shadowOf(home).clickMenuItem(R.id.menu_back);
		assertTrue(home.isFinishing());
		controller.pause().stop().destroy();
	}
}
