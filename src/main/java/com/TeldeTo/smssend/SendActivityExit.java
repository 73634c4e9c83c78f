/*
 * Sends SMS commands for up to four numbered exits to the phone number chosen in a spinner, and
 * shows the replies from that number as button colours or a dialog. onCreate binds the layout,
 * registers a highest-priority SMS_RECEIVED receiver and wires the spinner, which copies one of
 * three MainActivity numbers into MainActivity.phoneNumber and persists it. The status, on and off
 * buttons send message texts held in static MainActivity fields to that number through SmsManager
 * while a progress bar is shown. The receiver joins the parts of each incoming SMS and acts only
 * when the sender matches MainActivity.phoneNumber: it recolours exit buttons from "Stato" and
 * "Comando Eseguito:" replies, shows other replies in a dialog and aborts the broadcast. The
 * receiver is unregistered on back, on menu_back or in onDestroy, and a pause lasting 15 minutes
 * finishes the activity.
 */
package com.TeldeTo.smssend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SendActivityExit extends Activity {
	private ProgressBar bar;
	/**
	 * Exit indicators, disabled in onCreate so they cannot be pressed; only the receiver changes
	 * them, by swapping background and text colour.
	 */
	Button mExit1;
	Button mExit2;
	Button mExit3;
	Button mExit4;
	Button mSendExitOn;
	Button mSendExitOff;
	Button mStatusExit;
	/**
	 * Ticked boxes choose which exits the on and off buttons send commands for, one SMS per ticked
	 * box.
	 */
	CheckBox mCheckBox1;
	CheckBox mCheckBox2;
	CheckBox mCheckBox3;
	CheckBox mCheckBox4;
	/**
	 * Created once and reused for every reply dialog; each use sets title, message and button
	 * again before show.
	 */
	AlertDialog.Builder builder;
	Spinner plantNumber;
	/**
	 * Kept apart from the per-click handlers, so that removeCallbacksAndMessages(null) in onResume
	 * cancels only the pending finish and never a progress bar hide.
	 */
	private final Handler finishHandler = new Handler();

	/**
	 * Leaving with the back key unregisters the receiver registered in onCreate, once: a repeated
	 * key while finishing skips it. All other keys go straight to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			SendActivityExit.this.unregisterReceiver(receiver);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Every path returns true, so any item, including an unknown id, is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_back:
			// Same exit path as the back key: the receiver is dropped before finish because it
			// refers to this activity's views and dialog builder.
			SendActivityExit.this.unregisterReceiver(receiver);
			finish();
			return true;
		case R.id.menu_info:
			// Opening help keeps this activity and its receiver alive, so replies arriving
			// meanwhile still update the exit buttons.
			Intent i = new Intent();
			i.setClass(this, helpActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			return true;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendexit);
		// Only this action is admitted; the high priority puts this receiver ahead of lower ones
		// in an ordered delivery, which is what lets abortBroadcast in onReceive keep matching
		// replies from them.
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Adjust the priority
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		// The builder needs this activity as its context, so it is made here rather than at field
		// initialisation.
		builder = new AlertDialog.Builder(this);

		mExit1 = (Button) findViewById(R.id.exit1);
		mExit2 = (Button) findViewById(R.id.exit2);
		mExit3 = (Button) findViewById(R.id.exit3);
		mExit4 = (Button) findViewById(R.id.exit4);
		mSendExitOn = (Button) findViewById(R.id.send_exiton);
		mSendExitOff = (Button) findViewById(R.id.send_exitoff);
		mStatusExit = (Button) findViewById(R.id.status_exit);
		// All seven buttons start from the same default background; the receiver later switches
		// exit backgrounds to green or red.
		mExit1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mExit2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mExit3.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mExit4.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mSendExitOn.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mSendExitOff.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mStatusExit.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mCheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
		mCheckBox2 = (CheckBox) findViewById(R.id.checkBox2);
		mCheckBox3 = (CheckBox) findViewById(R.id.checkBox3);
		mCheckBox4 = (CheckBox) findViewById(R.id.checkBox4);
		mExit1.setEnabled(false);
		mExit2.setEnabled(false);
		mExit3.setEnabled(false);
		mExit4.setEnabled(false);
		plantNumber = (Spinner) findViewById(R.id.plantNumber);
		// Entries come from R.array.plantN; positions 0, 1 and 2 are mapped to phoneNumber1,
		// phoneNumber2 and phoneNumber3 in the listener below.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.plantN, R.layout.myspinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plantNumber.setAdapter(adapter);
		// MainActivity.status holds the last chosen position, so the spinner reopens on the number
		// selected last time.
		plantNumber.setSelection(MainActivity.status);
		plantNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// This is the callback for handling position change in spinner
			SharedPreferences.Editor editor = MainActivity.sharedPref.edit();

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// For example, position 1 stores phoneNumber2 under "phoneNumber" and makes it the
				// send target; a position above 2 leaves the number unchanged but still stores the
				// position as status.
				if (position == 0) {
					plantNumber.setSelection(position);
					editor.putString("phoneNumber", MainActivity.phoneNumber1);
					MainActivity.phoneNumber = MainActivity.phoneNumber1;
				} else if (position == 1) {
					plantNumber.setSelection(position);
					editor.putString("phoneNumber", MainActivity.phoneNumber2);
					MainActivity.phoneNumber = MainActivity.phoneNumber2;
				} else if (position == 2) {
					plantNumber.setSelection(position);
					editor.putString("phoneNumber", MainActivity.phoneNumber3);
					MainActivity.phoneNumber = MainActivity.phoneNumber3;
				}
				editor.putInt("status", position);
				// commit writes synchronously on the calling thread, so the choice is on disk
				// before the next selection is handled.
				editor.commit();
				// Kept in step with the stored "status" so the next onCreate restores this
				// position.
				MainActivity.status = position;
			}

			// No selection leaves the current target number and stored values as they are.
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

			}
		});
		// Sends smMessageText3 once to the current number; a status reply is then parsed by the
		// receiver.
		mStatusExit.setOnClickListener(new View.OnClickListener() {
			// Status(onclick)
			public void onClick(View v) {
				// The bar is hidden after 3000 ms whatever the outcome; a matching reply that
				// arrives sooner hides it earlier in onReceive.
				bar.setVisibility(View.VISIBLE);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					public void run() {
						bar.setVisibility(View.GONE);
					}
				}, 3000);
				// The number is read at click time, so a spinner change applies from the next
				// click on.
				String phoneNo3 = MainActivity.phoneNumber;
				String sms3 = MainActivity.smMessageText3;
				Log.e("Phone:", " " + MainActivity.phoneNumber);
				// With null sent and delivery intents there is no delivery report, so the success
				// toast only means the call returned; an empty number or text makes
				// sendTextMessage throw IllegalArgumentException and shows the failure toast.
				try {
					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(phoneNo3, null, sms3, null, null);
					Toast.makeText(getApplicationContext(),
							R.string.sent_message, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.sent_message_fail, Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}
		});
		mSendExitOn.setOnClickListener(new View.OnClickListener() {
			// On button click
			String exitsms = MainActivity.smMessageText6;

			public void onClick(View v) {
				// count tallies ticked boxes among the first three and sets the bar delay below;
				// for example boxes 1 and 3 ticked give count 2 and a 6000 ms delay.
				int count = 0;
				if (mCheckBox1.isChecked()) {
					count++;
					exitsms = exitsms + "1";
				}
				if (mCheckBox2.isChecked()) {
					count++;
					if (mCheckBox1.isChecked())
						exitsms = exitsms + ",2";
					else
						exitsms = exitsms + "2";
				}
				if (mCheckBox3.isChecked()) {
					count++;
					if (mCheckBox1.isChecked() || mCheckBox2.isChecked())
						exitsms = exitsms + ",3";
					else
						exitsms = exitsms + "3";
				}
				// With no box ticked the delay is 0 and the bar is hidden again straight away.
				bar.setVisibility(View.VISIBLE);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					public void run() {
						bar.setVisibility(View.GONE);
					}
				}, count * 3000);
				// Boxes are handled in order 1 to 4, sending smMessageText61 to smMessageText64;
				// each send has its own try, so one failure does not stop the rest.
				String phoneNo1 = MainActivity.phoneNumber;
				if (mCheckBox1.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText61, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
				if (mCheckBox2.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText62, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
				if (mCheckBox3.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText63, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
				if (mCheckBox4.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText64, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
			}
		});
		// Works like the on button, but counts all four boxes and sends smMessageText65 to
		// smMessageText68.
		mSendExitOff.setOnClickListener(new View.OnClickListener() {
			// Off Button
			String exitsms = MainActivity.smMessageText6;

			public void onClick(View v) {
				int count = 0;
				if (mCheckBox1.isChecked()) {
					count++;
					exitsms = exitsms + "1";
				}
				if (mCheckBox2.isChecked()) {
					count++;
					if (mCheckBox1.isChecked())
						exitsms = exitsms + ",2";
					else
						exitsms = exitsms + "2";
				}
				if (mCheckBox3.isChecked()) {
					count++;
					if (mCheckBox1.isChecked() || mCheckBox2.isChecked())
						exitsms = exitsms + ",3";
					else
						exitsms = exitsms + "3";
				}
				// With boxes 2 and 4 ticked, count is 2, so the bar stays 6000 ms and two messages
				// go out, smMessageText66 then smMessageText68.
				if (mCheckBox4.isChecked()) {
					count++;
					if (mCheckBox1.isChecked() || mCheckBox2.isChecked()
							|| mCheckBox3.isChecked())
						exitsms = exitsms + ",4";
					else
						exitsms = exitsms + "4";
				}
				exitsms = exitsms + " off";
				bar.setVisibility(View.VISIBLE);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					public void run() {
						bar.setVisibility(View.GONE);
					}
				}, count * 3000);
				// Each send below shows its own toast, so ticking four boxes gives four toasts in
				// a row.
				String phoneNo1 = MainActivity.phoneNumber;
				if (mCheckBox1.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText65, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
				if (mCheckBox2.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText66, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
				if (mCheckBox3.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText67, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
				if (mCheckBox4.isChecked()) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phoneNo1, null,
								MainActivity.smMessageText68, null, null);
						Toast.makeText(getApplicationContext(),
								R.string.sent_message, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								R.string.sent_message_fail, Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * An inner instance tied to this activity: it calls findViewById, getResources and builder, so
	 * it has to be unregistered before the activity is gone.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		private static final String TAG = "SMSBroadcastReceiver";
		private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Intent received: " + intent.getAction());

			// The filter admits only this action, so this check matches every delivery the filter
			// lets through.
			if (intent.getAction().equals(SMS_RECEIVED)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// One byte array per segment; a long SMS arrives as several, which the loop
					// below joins in order.
					Object[] pdus = (Object[]) bundle.get("pdus");
					// An empty array returns before abortBroadcast, so the message still reaches
					// other receivers.
					if (pdus.length < 1) {
						return;
					}
					StringBuilder sb = new StringBuilder();
					String sender = null;
					for (int i = 0; i < pdus.length; i++) {
						// Each segment is decoded on its own; only the first segment with a
						// non-null address supplies the sender.
						SmsMessage part = SmsMessage.createFromPdu((byte[]) pdus[i]);
						if (sender == null) {
							sender = part.getOriginatingAddress();
						}
						String body = part.getMessageBody();
						if (body != null) {
							sb.append(body);
						}
					}
					// PhoneNumberUtils.compare matches numbers loosely, so formatting such as
					// separators does not prevent a match; SMS from any other sender pass through
					// with no UI change and no abort.
					if (sender != null
							&& PhoneNumberUtils.compare(MainActivity.phoneNumber,
									sender)) {
						// The whole reply, its parts joined in sb, is evaluated
						String answer = sb.toString();
						// Slots stay empty unless their character exists, and an empty slot
						// matches none of the digit checks below.
						String exitSlot1 = "", exitSlot2 = "", exitSlot3 = "", exitSlot4 = "";
						String commandPrefix, statusPrefix;
						// "Comando Eseguito:" is 17 characters, so commandPrefix holds the first 17
						// characters; a body of 16 characters or fewer leaves it empty.
						if (answer.length() > 16) {
							commandPrefix = answer.substring(0, 17);
						}else
							commandPrefix="";
						// Requires at least 6 characters, so a body that is exactly "Stato" leaves
						// statusPrefix empty and is not parsed as a status.
						if (answer.length() > 5) {
							statusPrefix = answer.substring(0,5);
						}else
							statusPrefix="";
						// statusPrefix already requires the reply to begin with "Stato", so
						// "Uscita" can only be found later in the text and the > 0 test holds
						// whenever it is present.
						if(statusPrefix.equals("Stato") && answer.indexOf("Uscita")>0){
							// sub serves only to bound the slot offsets; the characters themselves
							// are cut from answer at the same positions.
							String sub = answer.substring(answer.indexOf("Uscita"));
							// Exit digits are read at offsets 10, 12, 14 and 16 from the start of
							// "Uscita". Each length check keeps that index inside the string: if
							// "Uscita" is at index 20, exitSlot1 is the character at index 30 and
							// needs sub longer than 10.
							if (sub.length() > 10) {
								exitSlot1 = answer.substring(answer.indexOf("Uscita")+10,answer.indexOf("Uscita")+11);
							}
							if (sub.length() > 12) {
								exitSlot2 = answer.substring(answer.indexOf("Uscita")+12,answer.indexOf("Uscita")+13);
							}
							if (sub.length() > 14) {
								exitSlot3 = answer.substring(answer.indexOf("Uscita")+14,answer.indexOf("Uscita")+15);
							}
							if (sub.length() > 16) {
								exitSlot4 = answer.substring(answer.indexOf("Uscita")+16,answer.indexOf("Uscita")+17);
							}
							// A digit d in slot k turns exit d green with black text and resets
							// exits k to d-1 to the default colour with white text. For example,
							// exitSlot1 "3" resets exits 1 and 2 and lights exit 3. Exits not
							// reached by any slot keep their previous colours.
							if (exitSlot1.equals("1")) {
								Button myButton = (Button) findViewById(R.id.exit1);
								myButton.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.black));
							}else if (exitSlot1.equals("2")) {
								Button myButton = (Button) findViewById(R.id.exit1);
								Button myButton2 = (Button) findViewById(R.id.exit2);
								myButton.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton2.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.white));
								myButton2.setTextColor(getResources().getColor(R.color.black));
							}else if (exitSlot1.equals("3")) {
								Button myButton = (Button) findViewById(R.id.exit1);
								Button myButton2 = (Button) findViewById(R.id.exit2);
								Button myButton3 = (Button) findViewById(R.id.exit3);
								myButton.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton3.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.white));
								myButton2.setTextColor(getResources().getColor(R.color.white));
								myButton3.setTextColor(getResources().getColor(R.color.black));
							}else if (exitSlot1.equals("4")) {
								Button myButton = (Button) findViewById(R.id.exit1);
								Button myButton2 = (Button) findViewById(R.id.exit2);
								Button myButton3 = (Button) findViewById(R.id.exit3);
								Button myButton4 = (Button) findViewById(R.id.exit4);
								myButton.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton3.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton4.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.white));
								myButton2.setTextColor(getResources().getColor(R.color.white));
								myButton3.setTextColor(getResources().getColor(R.color.white));
								myButton4.setTextColor(getResources().getColor(R.color.black));
							}
							// Slot 2 never touches exit 1 and runs after slot 1, so it overrides
							// slot 1 for exits 2 to 4; for example slot 1 "1" and slot 2 "3" light
							// exits 1 and 3 and reset exit 2.
							if (exitSlot2.equals("2")) {
								Button myButton = (Button) findViewById(R.id.exit2);
								myButton.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.black));
							}else if (exitSlot2.equals("3")) {
								Button myButton = (Button) findViewById(R.id.exit2);
								Button myButton2 = (Button) findViewById(R.id.exit3);
								myButton.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton2.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.white));
								myButton2.setTextColor(getResources().getColor(R.color.black));
							}else if (exitSlot2.equals("4")) {
								Button myButton = (Button) findViewById(R.id.exit2);
								Button myButton2 = (Button) findViewById(R.id.exit3);
								Button myButton3 = (Button) findViewById(R.id.exit4);
								myButton.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton3.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.white));
								myButton2.setTextColor(getResources().getColor(R.color.white));
								myButton3.setTextColor(getResources().getColor(R.color.black));
							}
							// Same rule from exit 3: "4" resets exit 3 and lights exit 4.
							if (exitSlot3.equals("3")) {
								Button myButton = (Button) findViewById(R.id.exit3);
								myButton.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.black));
							}else if (exitSlot3.equals("4")) {
								Button myButton = (Button) findViewById(R.id.exit3);
								Button myButton2 = (Button) findViewById(R.id.exit4);
								myButton.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton2.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.white));
								myButton2.setTextColor(getResources().getColor(R.color.black));
							}
							// The last slot can only light exit 4; any other digit leaves it
							// unchanged.
							if (exitSlot4.equals("4")) {
								Button myButton = (Button) findViewById(R.id.exit4);
								myButton.setBackgroundResource(R.drawable.custom_btn_green);
								myButton.setTextColor(getResources().getColor(R.color.black));
							}
						}
						// These checks need the exact text, trailing space included; an activation
						// reply that differs in case or spacing changes no button but still avoids
						// the dialog if it starts with "Comando Eseguito:".
						if (answer.equals("Comando Eseguito: Uscita n. 1 Attivata ") || answer.equals("Comando Eseguito: Uscita n. 1 Attivata impulsiva ")) {
							Button myButton = (Button) findViewById(R.id.exit1);
							myButton.setBackgroundResource(R.drawable.custom_btn_green);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						if (answer.equals("Comando Eseguito: Uscita n. 2 Attivata ") || answer.equals("Comando Eseguito: Uscita n. 2 Attivata impulsiva ")) {
							Button myButton = (Button) findViewById(R.id.exit2);
							myButton.setBackgroundResource(R.drawable.custom_btn_green);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						if (answer.equals("Comando Eseguito: Uscita n. 3 Attivata ") || answer.equals("Comando Eseguito: Uscita n. 3 Attivata impulsiva ")) {
							Button myButton = (Button) findViewById(R.id.exit3);
							myButton.setBackgroundResource(R.drawable.custom_btn_green);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						if (answer.equals("Comando Eseguito: Uscita n. 4 Attivata ") || answer.equals("Comando Eseguito: Uscita n. 4 Attivata impulsiva ")) {
							Button myButton = (Button) findViewById(R.id.exit4);
							myButton.setBackgroundResource(R.drawable.custom_btn_green);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						// A deactivation reply turns that exit red with black text, unlike the
						// status reset, which restores the default colour with white text.
						if (answer.equals("Comando Eseguito: Uscita n. 1 disattivata ")) {
							Button myButton = (Button) findViewById(R.id.exit1);
							myButton.setBackgroundResource(R.drawable.custom_btn_red);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						if (answer.equals("Comando Eseguito: Uscita n. 2 disattivata ")) {
							Button myButton = (Button) findViewById(R.id.exit2);
							myButton.setBackgroundResource(R.drawable.custom_btn_red);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						if (answer.equals("Comando Eseguito: Uscita n. 3 disattivata ")) {
							Button myButton = (Button) findViewById(R.id.exit3);
							myButton.setBackgroundResource(R.drawable.custom_btn_red);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						if (answer.equals("Comando Eseguito: Uscita n. 4 disattivata ")) {
							Button myButton = (Button) findViewById(R.id.exit4);
							myButton.setBackgroundResource(R.drawable.custom_btn_red);
							myButton.setTextColor(getResources().getColor(R.color.black));
						}
						// Every reply not starting with "Comando Eseguito:" is shown, including
						// status replies after they have recoloured the exits and replies too
						// short to hold the prefix.
						if (!commandPrefix.equals("Comando Eseguito:")) {
							builder.setTitle(R.string.smsAnswer);
							builder.setMessage(answer);
							builder.setPositiveButton("OK", null);
							AlertDialog dialog = builder.show();
							// The message view exists only after show, so it is looked up on the
							// returned dialog to centre the text.
							TextView messageText = (TextView) dialog
									.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);
						}
						// Reached only for the matching sender, so just replies from the target
						// number are kept from lower-priority receivers; the bar is hidden even if
						// a click's delayed hide is still pending.
						abortBroadcast();
						bar.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Each pause posts another finish 15 × 60000 = 900000 ms later. onResume removes it, so it
	 * runs only if the activity stays away.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Posted on finishHandler so the matching onResume can cancel it without touching any
		// other pending work.
		finishHandler.postDelayed(new Runnable() {

			public void run() {
				finish();
			}
		}, 15 * 60000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back in use: the finish posted by the last pause no longer applies.
		finishHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back and menu_back have dropped the receiver already; the timer and the system end the
		// activity still holding it.
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
			// registered, as after back or menu_back; the empty catch keeps that second call from
			// crashing onDestroy.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
	}

}
