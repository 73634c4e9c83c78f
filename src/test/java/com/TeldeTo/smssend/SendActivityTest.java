/*
 * Tests SendActivity, the plant-control screen, from a home started with the plants stored by
 * Plant.home. It covers choosing the current plant, the status, credit and total-disarm commands,
 * and the disarm button's look after replies. It also checks how this screen and the three control
 * screens it opens stop listening and close. Replies here are ordered broadcasts limited to
 * receivers holding the BROADCAST_SMS permission.
 */
package com.TeldeTo.smssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Plant control, reached from home through plant_manage. */
@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

	static final String PERMISSION = "android.permission.BROADCAST_SMS";

	/**
	 * Plant control for plant 0, whose number is NUMBER1.
	 */
	static ActivityController<SendActivity> plantControl() {
		return Plant.open(Plant.home(0), R.id.plant_manage, SendActivity.class);
	}

	@Test
	public void plantChoiceMakesThatPlantCurrentAndIsRestored() {
		MainActivity home = Plant.home(0);
		SendActivity send = Plant.open(home, R.id.plant_manage, SendActivity.class).get();
		Spinner plants = send.findViewById(R.id.plantNumber);
		assertEquals(3, plants.getCount());
		assertEquals(Plant.NUMBER1, MainActivity.phoneNumber);
		// Plant 0 stores radio0, which the app reflects as mselectedOption true; plant 1 stores
		// radio3 and turns it false.
		assertTrue(MainActivity.mselectedOption);

		plants.setSelection(1);
		HomeTest.idle();
		assertEquals(Plant.NUMBER2, MainActivity.phoneNumber);
		assertEquals("2.90", MainActivity.swCentralVersion);
		assertFalse(MainActivity.mselectedOption);
		// The choice is stored as status, which a later SendActivity restores.
		assertEquals(1, HomeTest.prefs(MainActivity.MY_PREF).getInt("status", -1));

		Plant.back(send);
		SendActivity again = Plant.open(home, R.id.plant_manage, SendActivity.class).get();
		assertEquals(1, ((Spinner) again.findViewById(R.id.plantNumber)).getSelectedItemPosition());
		assertEquals(Plant.NUMBER2, MainActivity.phoneNumber);
	}

	@Test
	public void statusAndCreditGoToTheCurrentPlant() {
		SendActivity send = plantControl().get();
		send.findViewById(R.id.send_button3).performClick();
		assertEquals("12345 stato", Plant.lastSms(Plant.NUMBER1));
		assertEquals(send.getString(R.string.sent_message), ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.send_button6).performClick();
		assertEquals("12345 credito", Plant.lastSms(Plant.NUMBER1));
	}

	@Test
	public void failedSendShowsFailure() {
		Plant.home(0);
		// An empty number for plant 0 makes the send fail, and the screen must show the failure
		// toast.
		HomeTest.prefs(MainActivity.MY_PREF).edit().putString("smPhoneNoEditText1", "").commit();
		SendActivity send = Plant.open(HomeTest.startHome(), R.id.plant_manage, SendActivity.class).get();
		send.findViewById(R.id.send_button3).performClick();
		assertEquals(send.getString(R.string.sent_message_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsOpenTheControlScreensAndRepliesComeBackOnReturn() {
		ActivityController<SendActivity> controller = plantControl();
		SendActivity send = controller.get();
		for (int i = 0; i < Plant.SCREEN_BUTTONS.length; i++) {
			send.findViewById(Plant.SCREEN_BUTTONS[i]).performClick();
			assertEquals(Plant.SCREENS.get(i).getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
			// Pause and resume stand for leaving to the control screen and coming back.
			controller.pause().resume();
		}
		// After those returns the screen still receives replies and shows them.
		Plant.reply(Plant.NUMBER1, "Stato: impianto disinserito", PERMISSION);
		assertEquals("Stato: impianto disinserito",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void codeDialogSendsTotalDisarmOnlyWithTheUserCode() {
		SendActivity send = plantControl().get();
		// Cleared so that the null check proves the wrong code sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A code other than the user code shows the smsBadAnswer error instead of sending.
		HomeTest.answerDialog(send.findViewById(R.id.send_button1), "11111");
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(send.getString(R.string.smsBadAnswer), shadowOf(error).getTitle().toString());
		assertEquals(send.getString(R.string.errorMessage2), shadowOf(error).getMessage().toString());

		// The matching code 12345 sends the total disarm to plant 0.
		HomeTest.answerDialog(send.findViewById(R.id.send_button1), "12345");
		assertEquals("12345 disins", Plant.lastSms(Plant.NUMBER1));
	}

	@Test
	public void repliesFromThePlantSetTheDisarmButton() {
		SendActivity send = plantControl().get();
		Button disarm = send.findViewById(R.id.send_button2);

		String disarmed = "Comando Eseguito: Disinserito - Nessuna anomalia ";
		Plant.reply(Plant.NUMBER1, disarmed, PERMISSION);
		// A disarmed reply turns the button green with black text and the disinseritoT label, and
		// the reply is shown in a dialog.
		Plant.assertLook(disarm, R.drawable.custom_btn_green, R.color.black);
		assertEquals(send.getString(R.string.disinseritoT), disarm.getText().toString());
		assertEquals(disarmed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Plant.reply(Plant.NUMBER1, "Comando Eseguito: Inserito Totale - Nessuna anomalia ", PERMISSION);
		// A total-arm reply returns the button to the default look and the dinsT label.
		Plant.assertLook(disarm, R.drawable.custom_btn_shakespeare, R.color.white);
		assertEquals(send.getString(R.string.dinsT), disarm.getText().toString());

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A reply from another number changes nothing and opens no new dialog.
		Plant.reply(Plant.OTHER, "Comando Eseguito: Disinserito - Nessuna anomalia ", PERMISSION);
		Plant.assertLook(disarm, R.drawable.custom_btn_shakespeare, R.color.white);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

		// The same reply split into two PDUs still turns the button green.
		Plant.replyInParts(Plant.NUMBER1, PERMISSION, "Comando Eseguito: Disinserito - ", "Nessuna anomalia ");
		Plant.assertLook(disarm, R.drawable.custom_btn_green, R.color.black);
	}

	@Test
	public void backAndMenuBackUnregisterAndCloseAndMenuInfoOpensHelp() {
		SendActivity send = plantControl().get();
		shadowOf(send).clickMenuItem(R.id.menu_info);
		assertEquals(helpActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

		Plant.back(send);
		Plant.back(send); // a held key repeats
		assertTrue(send.isFinishing());
		// Back, even when the key event arrives twice, must leave no SMS receiver registered.
		Plant.assertNoSmsReceiver();

		send = plantControl().get();
		shadowOf(send).clickMenuItem(R.id.menu_back);
		assertTrue(send.isFinishing());
		Plant.assertNoSmsReceiver();
	}

	@Test
	public void plantControlEndedWithoutBackOrMenuStopsListening() {
		// Ended by the lifecycle alone, without back or menu, the screen must still unregister.
		plantControl().pause().stop().destroy();
		Plant.assertNoSmsReceiver();

		// Ended by the system while a control screen is in front, with its receiver already dropped.
		ActivityController<SendActivity> controller = plantControl();
		ActivityController<SendActivitySector> sectors = Plant.open(controller.get(), R.id.send_button4,
				SendActivitySector.class);
		// Plant control is destroyed before the control screen on top of it, and no receiver may
		// be left after both.
		controller.pause().stop().destroy();
		sectors.pause().stop().destroy();
		Plant.assertNoSmsReceiver();
	}

	@Test
	public void screensCloseFifteenMinutesAfterLeavingUnlessUsedAgain() {
		List<ActivityController<? extends Activity>> screens = new ArrayList<>();
		screens.add(plantControl());
		for (int i = 0; i < Plant.SCREEN_BUTTONS.length; i++) {
			screens.add(Plant.controlScreen(0, Plant.SCREEN_BUTTONS[i], Plant.SCREENS.get(i)));
		}
		for (ActivityController<? extends Activity> screen : screens) {
			// A quick pause and resume must not start the close: after 15 minutes the screen is
			// still open.
			screen.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
			assertFalse(screen.get().isFinishing());

			// Left paused, the screen must be finishing once 15 minutes of looper time have
			// passed.
			screen.pause();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
			assertTrue(screen.get().isFinishing());
		}
	}
}
