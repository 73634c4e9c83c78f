/*
 * Reaches each control screen through home, plant_manage and that screen's button, with the plants
 * stored by Plant.home. It then checks the SMS a screen sends, how replies recolour its sector or
 * exit buttons, and how it ends. Replies are injected as SMS broadcasts from a plant's number;
 * only the current plant's number may change colours or open a dialog. Plant index 2 is the
 * four-sector plant with number NUMBER3, and index 0 is the two-sector plant with NUMBER1.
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
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Arm-sectors, disarm-sectors and exits screens, reached from home, plant_manage and the screen's button. */
@RunWith(RobolectricTestRunner.class)
public class SectorScreensTest {

	/**
	 * Index i of each array belongs to sector, exit or check box number i + 1.
	 */
	static final int[] SECTORS = { R.id.sector1, R.id.sector2, R.id.sector3, R.id.sector4 };
	static final int[] EXITS = { R.id.exit1, R.id.exit2, R.id.exit3, R.id.exit4 };
	static final int[] BOXES = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4 };

	static SendActivitySector arm(int plant) {
		return Plant.controlScreen(plant, R.id.send_button4, SendActivitySector.class).get();
	}

	static SendActivitydisSector disarm(int plant) {
		return Plant.controlScreen(plant, R.id.send_button2, SendActivitydisSector.class).get();
	}

	/**
	 * Always plant 0, so exit commands go to NUMBER1.
	 */
	static SendActivityExit exits() {
		return Plant.controlScreen(0, R.id.send_button5, SendActivityExit.class).get();
	}

	/**
	 * Sets only the first checked.length boxes, in order, and leaves the rest as they are.
	 */
	static void check(Activity screen, boolean... checked) {
		for (int i = 0; i < checked.length; i++) {
			((CheckBox) screen.findViewById(BOXES[i])).setChecked(checked[i]);
		}
	}

	/** Sectors 1 and 3, again, then none, with the command prefix of the screen; then the total command. */
	static void sendSectors(Activity screen, String prefix, int totalButton, String total) {
		check(screen, true, false, true, false);
		screen.findViewById(R.id.send_activate).performClick();
		assertEquals(prefix + "1,3", Plant.lastSms(Plant.NUMBER3));
		// Sending the same selection twice must give the same command again.
		screen.findViewById(R.id.send_activate).performClick();
		assertEquals(prefix + "1,3", Plant.lastSms(Plant.NUMBER3));
		check(screen, false, true, false, true);
		screen.findViewById(R.id.send_activate).performClick();
		assertEquals(prefix + "2,4", Plant.lastSms(Plant.NUMBER3));

		// Cleared so that the null check below proves the empty selection sent nothing, rather
		// than finding the previous SMS.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		check(screen, false, false, false, false);
		screen.findViewById(R.id.send_activate).performClick();
		assertEquals(screen.getString(R.string.noSelection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		screen.findViewById(totalButton).performClick();
		assertEquals(total, Plant.lastSms(Plant.NUMBER3));
	}

	@Test
	public void armSectorsSendsCheckedSectorsAndTotalArm() {
		// This stored text carries another code, yet the expected commands start with 12345, so
		// the arm prefix must not come from that stored message.
		HomeTest.prefs(MainActivity.MY_PREF).edit().putString("smMessageText51", "54321 ins 1").commit();
		sendSectors(arm(2), "12345 ins ", R.id.send_button1, "12345 ins tot");
	}

	@Test
	public void disarmSectorsSendsCheckedSectorsAndTotalDisarm() {
		sendSectors(disarm(2), "12345 disins ", R.id.send_button2, "12345 disins");
	}

	@Test
	public void twoSectorModeGreysOutSectorsThreeAndFour() {
		// Both sector screens follow the same two-sector layout rule.
		for (Activity screen : new Activity[] { arm(0), disarm(0) }) {
			for (int i = 0; i < 4; i++) {
				Button sector = screen.findViewById(SECTORS[i]);
				// On a two-sector plant, sectors 3 and 4 show a slash and their boxes are
				// disabled.
				assertEquals(i < 2 ? String.valueOf(i + 1) : "/", sector.getText().toString());
				assertEquals(i < 2, screen.findViewById(BOXES[i]).isEnabled());
			}
		}
	}

	@Test
	public void disarmSectorsNeedTheMinimumFirmware() {
		int[] controls = { R.id.sector1, R.id.sector4, R.id.checkBox1, R.id.checkBox2, R.id.send_activate };
		// Two sectors at 2.90 (minimum 2.88), four at 2.90 (minimum 2.94), four at 2.94.
		boolean[] shown = { true, false, true };
		for (int plant = 0; plant < 3; plant++) {
			SendActivitydisSector screen = disarm(plant);
			for (int id : controls) {
				assertEquals(shown[plant] ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
			}
			// The total-disarm button stays visible whatever the firmware.
			assertEquals(View.VISIBLE, screen.findViewById(R.id.send_button2).getVisibility());
		}
	}

	static void assertSectors(Activity screen, String on) {
		assertLooks(screen, SECTORS, on, R.drawable.custom_btn_shakespeare);
	}

	/** Buttons whose digit is in on are green with black text, the others show off: default with white text, red with black. */
	static void assertLooks(Activity screen, int[] buttons, String on, int off) {
		for (int i = 0; i < buttons.length; i++) {
			// '1' + i is the character code of digit i + 1; with on = "13", buttons 0 and 2 are
			// green.
			boolean green = on.indexOf('1' + i) >= 0;
			// Text is black on green and on a non-default off drawable, and white only on the
			// default one.
			Plant.assertLook((Button) screen.findViewById(buttons[i]), green ? R.drawable.custom_btn_green : off,
					green || off != R.drawable.custom_btn_shakespeare ? R.color.black : R.color.white);
		}
	}

	/**
	 * Lets the same reply checks run on both sector screens through method references.
	 */
	interface Screen {
		Activity open(int plant);
	}

	/** The reply rules both sector screens share, for a four-sector plant and then a two-sector one. */
	static void sectorReplies(Screen screen) {
		Activity four = screen.open(2);
		Plant.reply(Plant.NUMBER3, "Comando Eseguito: Inserito Totale - Nessuna anomalia ", null);
		assertSectors(four, "1234");
		// Each reply sets all four sectors afresh: after a total arm, a partial reply leaves only
		// its own sectors green.
		Plant.reply(Plant.NUMBER3, "Comando Eseguito: Inserito Parziale 1 - 3 - ", null);
		assertSectors(four, "13");
		Plant.reply(Plant.NUMBER3, "Comando Eseguito: Inserito Parziale - 2 x 4 ", null);
		assertSectors(four, "234");
		// A reply split into two PDUs must be handled as the joined text.
		Plant.replyInParts(Plant.NUMBER3, null, "Comando Eseguito: Inserito Parziale ", "1 - 3 - ");
		assertSectors(four, "13");
		Plant.reply(Plant.NUMBER3, "Comando Eseguito: Disinserito - Nessuna anomalia ", null);
		assertSectors(four, "");
		// Replies that recolour sectors show no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Replies from a number that is not the current plant's change nothing and show nothing.
		Plant.reply(Plant.OTHER, "Comando Eseguito: Inserito Totale - Nessuna anomalia ", null);
		Plant.reply(Plant.OTHER, "Allarme settore 2", null);
		assertSectors(four, "");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Any other text from the plant is shown as it came, in an alert titled smsAnswer.
		Plant.reply(Plant.NUMBER3, "Allarme settore 2", null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Allarme settore 2", shadowOf(dialog).getMessage().toString());
		assertEquals(four.getString(R.string.smsAnswer), shadowOf(dialog).getTitle().toString());
		Plant.back(four);

		Activity two = screen.open(0);
		Plant.reply(Plant.NUMBER1, "Comando Eseguito: Inserito Totale - Nessuna anomalia ", null);
		// A total arm on a two-sector plant lights only sectors 1 and 2.
		assertSectors(two, "12");
	}

	@Test
	public void armSectorsRepliesRecolourTheSectors() {
		sectorReplies(SectorScreensTest::arm);
	}

	@Test
	public void disarmSectorsRepliesRecolourTheSectors() {
		sectorReplies(SectorScreensTest::disarm);
	}

	@Test
	public void exitsSendOneSmsPerCheckedExitAndStatus() {
		// Same idea as the stored arm text: the exit commands must still be built from the default
		// code 12345.
		HomeTest.prefs(MainActivity.MY_PREF).edit().putString("smMessageText61", "54321 uscita 1 on").commit();
		SendActivityExit screen = exits();
		assertEquals("12345 uscita ", MainActivity.smMessageText6);
		check(screen, true, true, false, false);
		// Two checked exits must give two toasts, one per SMS sent, and the last SMS is the one
		// for exit 2.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.send_exiton).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("12345 uscita 2 on", Plant.lastSms(Plant.NUMBER1));

		check(screen, false, false, false, true);
		screen.findViewById(R.id.send_exiton).performClick();
		assertEquals("12345 uscita 4 on", Plant.lastSms(Plant.NUMBER1));
		check(screen, true, false, false, false);
		screen.findViewById(R.id.send_exitoff).performClick();
		assertEquals("12345 uscita 1 off", Plant.lastSms(Plant.NUMBER1));

		screen.findViewById(R.id.status_exit).performClick();
		assertEquals("12345 stato", Plant.lastSms(Plant.NUMBER1));
	}

	@Test
	public void exitRepliesRecolourTheExits() {
		SendActivityExit screen = exits();
		// Activation replies, plain or impulsive, turn only the named exit green and keep the
		// others.
		Plant.reply(Plant.NUMBER1, "Comando Eseguito: Uscita n. 2 Attivata ", null);
		Plant.reply(Plant.NUMBER1, "Comando Eseguito: Uscita n. 4 Attivata impulsiva ", null);
		assertLooks(screen, EXITS, "24", R.drawable.custom_btn_shakespeare);
		Plant.replyInParts(Plant.NUMBER1, null, "Comando Eseguito: Uscita n. 3 ", "Attivata ");
		assertLooks(screen, EXITS, "234", R.drawable.custom_btn_shakespeare);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Exit 1 and exit 3 on: slot two's "3" resets exit 2; exit 4 is in no slot's range.
		Plant.reply(Plant.NUMBER1, "Stato Disinserito Uscita on:1 3 - -", null);
		assertLooks(screen, EXITS, "134", R.drawable.custom_btn_shakespeare);
		// Unlike command confirmations, the status reply is also shown in a dialog.
		assertEquals("Stato Disinserito Uscita on:1 3 - -",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A deactivation reply for each exit turns all four to the red off look.
		for (int n = 1; n <= 4; n++) {
			Plant.reply(Plant.NUMBER1, "Comando Eseguito: Uscita n. " + n + " disattivata ", null);
		}
		assertLooks(screen, EXITS, "", R.drawable.custom_btn_red);

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A reply from another number neither recolours the exits nor replaces the last dialog.
		Plant.reply(Plant.OTHER, "Comando Eseguito: Uscita n. 1 Attivata ", null);
		assertLooks(screen, EXITS, "", R.drawable.custom_btn_red);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eachScreenSwitchesThePlantAndClosesByBackOrMenu() {
		Screen[] screens = { SectorScreensTest::arm, SectorScreensTest::disarm, plant -> exits() };
		for (Screen open : screens) {
			Activity screen = open.open(0);
			Spinner plants = screen.findViewById(R.id.plantNumber);
			// The plant spinner's third entry is device3; picking it makes NUMBER3 current and
			// stores 2 as status.
			assertEquals(screen.getString(R.string.device3), plants.getItemAtPosition(2));
			plants.setSelection(2);
			HomeTest.idle();
			assertEquals(Plant.NUMBER3, MainActivity.phoneNumber);
			assertEquals(2, HomeTest.prefs(MainActivity.MY_PREF).getInt("status", -1));

			// Help opens on top without finishing the screen.
			shadowOf(screen).clickMenuItem(R.id.menu_info);
			assertEquals(helpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertFalse(screen.isFinishing());
			Plant.back(screen);
			Plant.back(screen); // a held key repeats
			assertTrue(screen.isFinishing());
			// Finishing by back or by the menu must unregister the screen's SMS receiver.
			Plant.assertNoSmsReceiver();

			screen = open.open(0);
			shadowOf(screen).clickMenuItem(R.id.menu_back);
			assertTrue(screen.isFinishing());
			Plant.assertNoSmsReceiver();
		}
	}

	@Test
	public void screensEndedWithoutBackOrMenuStopListening() {
		for (int i = 0; i < Plant.SCREEN_BUTTONS.length; i++) {
			// Rotation, or the system reclaiming the screen.
			Plant.controlScreen(0, Plant.SCREEN_BUTTONS[i], Plant.SCREENS.get(i)).pause().stop().destroy();
			Plant.assertNoSmsReceiver();
		}
	}
}
