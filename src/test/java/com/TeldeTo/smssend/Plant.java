package com.TeldeTo.smssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

/** Test helper: stored plant settings, the way through the app's screens, and the panel's SMS replies. */
final class Plant {

	static final String NUMBER1 = "+393331112222";
	static final String NUMBER2 = "+393334445555";
	static final String NUMBER3 = "+393337776666";
	static final String OTHER = "+393339998888";
	static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/** The plant-control buttons that open the control screens, and those screens in the same order. */
	static final int[] SCREEN_BUTTONS = { R.id.send_button2, R.id.send_button4, R.id.send_button5 };
	static final List<Class<? extends Activity>> SCREENS = Arrays.asList(SendActivitydisSector.class,
			SendActivitySector.class, SendActivityExit.class);

	/**
	 * Stores plant 1 (two sectors, firmware 2.90), plant 2 (four sectors, 2.90) and plant 3 (four
	 * sectors, 2.94), picks plant number 0, 1 or 2 as the stored "status", then starts home.
	 */
	static MainActivity home(int plant) {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MY_PREF, 0).edit()
				.putString("smPhoneNoEditText1", NUMBER1).putString("sw1", "2.90").putInt("mselectedOption1", R.id.radio0)
				.putString("smPhoneNoEditText2", NUMBER2).putString("sw2", "2.90").putInt("mselectedOption2", R.id.radio3)
				.putString("smPhoneNoEditText3", NUMBER3).putString("sw3", "2.94").putInt("mselectedOption3", R.id.radio5)
				.putInt("status", plant).commit();
		return HomeTest.startHome();
	}

	/** Clicks a button that opens a screen and starts that screen from the intent it sent. */
	static <T extends Activity> ActivityController<T> open(Activity from, int buttonId, Class<T> screen) {
		from.findViewById(buttonId).performClick();
		Intent next;
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (!screen.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(screen, next).setup();
	}

	/** Home, plant_manage, then the screen behind buttonId of the plant-control screen. */
	static <T extends Activity> ActivityController<T> controlScreen(int plant, int buttonId, Class<T> screen) {
		SendActivity send = open(home(plant), R.id.plant_manage, SendActivity.class).get();
		return open(send, buttonId, screen);
	}

	/** Delivers an SMS from the given number as the ordered SMS_RECEIVED broadcast. */
	static void reply(String from, String text, String permission) {
		replyInParts(from, permission, text);
	}

	/** Delivers a long SMS that arrives as one PDU per part. */
	static void replyInParts(String from, String permission, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(from, parts[i]);
		}
		Intent intent = new Intent(SMS_RECEIVED);
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, permission);
		HomeTest.idle();
	}

	/** A GSM 03.40 SMS-DELIVER in the 7-bit default alphabet (ASCII letters, digits and punctuation). */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(7);
		out.write(0x91);
		bcd(out, "393400000000");
		out.write(0x04);
		String digits = from.replace("+", "");
		out.write(digits.length());
		out.write(0x91);
		bcd(out, digits);
		out.write(0); // PID
		out.write(0); // DCS
		out.write(new byte[] { 0x62, 0x21, 0x61, 0x51, 0, 0, 0 }, 0, 7);
		out.write(text.length());
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(acc & 0xFF);
		}
		return out.toByteArray();
	}

	private static void bcd(ByteArrayOutputStream out, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			int low = digits.charAt(i) - '0';
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | low);
		}
	}

	/** The back key, as the user presses it on a screen. */
	static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The text of the last SMS sent, after asserting that it went to number. */
	static String lastSms(String number) {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(number, sent.getDestinationAddress());
		return sent.getText();
	}

	/** Asserts that no screen still listens for SMS. */
	static void assertNoSmsReceiver() {
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(SMS_RECEIVED)).isEmpty());
	}

	/** Asserts a button's background drawable and text colour. */
	static void assertLook(TextView button, int drawable, int color) {
		Drawable background = button.getBackground();
		assertEquals(drawable, shadowOf(background).getCreatedFromResId());
		assertEquals(button.getResources().getColor(color), button.getCurrentTextColor());
	}
}
