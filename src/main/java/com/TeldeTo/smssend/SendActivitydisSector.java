/*
 * Sends SMS commands to the phone number chosen in a spinner, and reads SMS replies from that same
 * number to show the state of up to four sectors. onCreate wires the controls and uses
 * MainActivity.mselectedOption and MainActivity.swCentralVersion to decide which sector controls
 * exist. It also registers a high-priority SMS receiver, which recolors the sector buttons or
 * shows the reply in a dialog. State is shared through MainActivity's static fields: the spinner
 * writes phoneNumber and status (also saved to sharedPref), and both send buttons and the receiver
 * read phoneNumber. The receiver is registered in onCreate and removed on back, menu_back or
 * onDestroy, and a pause starts a 15-minute finish timer that onResume cancels.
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

public class SendActivitydisSector extends Activity {
	
	/**
	 * The four sector buttons are indicators only: onCreate disables them, no click listener is
	 * set, and the receiver recolors them green or back to the shakespeare drawable.
	 */
	Button mSector1;
	Button mSector2;
	Button mSector3;
	Button mSector4;
	Button mSendActivate;
	Button mSendButton2;
	
	/**
	 * Checkbox N decides whether sector number N goes into the message that mSendActivate sends.
	 */
	CheckBox mCheckBox1;
	CheckBox mCheckBox2;
	CheckBox mCheckBox3;
	CheckBox mCheckBox4;
	
	/**
	 * Created once in onCreate and reused by the receiver for every reply dialog, so each dialog
	 * gets the title, message and button set just before its show().
	 */
	AlertDialog.Builder builder;
	private ProgressBar bar;
	/**
	 * Minimum central software version for the sector controls. onCreate sets it to swChangeAP16
	 * when mselectedOption is set and to swChangeAP64 otherwise.
	 */
	float swChange;
	float swChangeAP16 = 2.88F;
	float swChangeAP64 = 2.94F;
	/**
	 * Its position picks which of MainActivity.phoneNumber1 to phoneNumber3 becomes the target of
	 * both send buttons and the sender the receiver accepts.
	 */
	Spinner plantNumber;
	/**
	 * Made at construction on the main thread. Only the onPause finish runnable is posted to it,
	 * so onResume's removeCallbacksAndMessages(null) cancels just those pending finishes.
	 */
	private final Handler finishHandler = new Handler();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Registration happens once in onCreate, so each exit path (this one and menu_back)
		// unregisters the receiver exactly once before finishing; a repeated key while finishing
		// skips it.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			unregisterReceiver(receiver);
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_info:
			Intent intent = new Intent();
			intent.setClass(SendActivitydisSector.this, helpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			break;
		case R.id.menu_back:
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			unregisterReceiver(receiver);
			finish();
			break;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
        super.onPause();
        // 900000 ms is 15 × 60 × 1000. Each pause posts another runnable, and any resume before it
        // fires clears them all.
        finishHandler.postDelayed(new Runnable() { 
             public void run() { 
            	 SendActivitydisSector.this.finish();
             } 
        }, 900000); // finish 15 minutes after pausing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsector_dis);
		
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");

		// Integer.MAX_VALUE gives this receiver the highest priority for the ordered SMS
		// broadcast, so it sees replies before lower-priority receivers; that is what lets
		// abortBroadcast in onReceive stop them there.
		intentFilter.setPriority(Integer.MAX_VALUE);

		registerReceiver(receiver, intentFilter);
		// Get the ProgressBar
		bar = (ProgressBar) findViewById(R.id.progressBar);
		
		builder = new AlertDialog.Builder(this);
		
		mSector1 = (Button) findViewById(R.id.sector1);
		mSector2 = (Button) findViewById(R.id.sector2);
		mSector3 = (Button) findViewById(R.id.sector3);
		mSector4 = (Button) findViewById(R.id.sector4);
		mSendActivate = (Button) findViewById(R.id.send_activate);
		
		mSendButton2 = (Button) findViewById(R.id.send_button2);
		mSector1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mSector2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mSector3.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mSector4.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mSendActivate.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mSendButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		mCheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
		mCheckBox2 = (CheckBox) findViewById(R.id.checkBox2);
		mCheckBox3 = (CheckBox) findViewById(R.id.checkBox3);
		mCheckBox4 = (CheckBox) findViewById(R.id.checkBox4);
		
	      // Disabled on every path so the sector buttons stay non-interactive; only their color
	      // and text change later.
	      mSector1.setEnabled(false);
	      mSector2.setEnabled(false);
	      mSector3.setEnabled(false);
	      mSector4.setEnabled(false);

		
		// With mselectedOption set, only sectors 1 and 2 exist: sectors 3 and 4 show "/", their
		// checkboxes cannot be ticked, and the lower threshold applies.
		if (MainActivity.mselectedOption) {
			mSector3.setText("/");
			mSector4.setText("/");
			mCheckBox3.setEnabled(false);
			mCheckBox4.setEnabled(false);
			swChange = swChangeAP16;
		}
		else {
			swChange = swChangeAP64;
		}
		
		// MainActivity.swCentralVersion must parse as a float. For example, with mselectedOption
		// set the threshold is 2.88, so "2.85" hides every sector control, while "2.90" keeps
		// them; without it "2.90" is below 2.94 and hides them.
		float swVersion = Float.valueOf(MainActivity.swCentralVersion);
		if (swVersion < swChange)
	      {
			mSector1.setText("/");
		    mSector2.setText("/");
		    mSector3.setText("/");
		    mSector4.setText("/");
		    mSector1.setEnabled(false);
		    mSector2.setEnabled(false);
		    mSector3.setEnabled(false);
		    mSector4.setEnabled(false);
		    mSendActivate.setEnabled(false);
			mCheckBox1.setEnabled(false);
			mCheckBox2.setEnabled(false);
			mCheckBox3.setEnabled(false);
			mCheckBox4.setEnabled(false);
		    // View.GONE: these controls take up no layout space.
		    mSector1.setVisibility(View.GONE);
			mSector2.setVisibility(View.GONE);
			mSector3.setVisibility(View.GONE);
			mSector4.setVisibility(View.GONE);
			mSendActivate.setVisibility(View.GONE);
			mCheckBox1.setVisibility(View.GONE);
			mCheckBox2.setVisibility(View.GONE);
			mCheckBox3.setVisibility(View.GONE);
			mCheckBox4.setVisibility(View.GONE);
	      }
		
		plantNumber = (Spinner)findViewById(R.id.plantNumber);
		ArrayAdapter <CharSequence> adapter=ArrayAdapter.createFromResource(this, R.array.plantN, R.layout.myspinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plantNumber.setAdapter(adapter);
		// Restores the last saved spinner position from MainActivity.status.
		plantNumber.setSelection(MainActivity.status);
		plantNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A single editor is created when the listener is built and reused; each selection
			// writes into it and commits at the end.
			SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Positions 0, 1 and 2 map to phoneNumber1, phoneNumber2 and phoneNumber3, both in
				// preferences and in MainActivity.phoneNumber. Any other position leaves the
				// current number unchanged.
				if (position == 0) {
    				plantNumber.setSelection(position);
	                editor.putString("phoneNumber", MainActivity.phoneNumber1);
	                MainActivity.phoneNumber = MainActivity.phoneNumber1;
	            }
	            else {
	            if (position == 1) {
	    				plantNumber.setSelection(position);
		                editor.putString("phoneNumber", MainActivity.phoneNumber2);
		                MainActivity.phoneNumber = MainActivity.phoneNumber2;   				  						  	            	
	            	}
	            else {
	            	if (position == 2) {
	            		plantNumber.setSelection(position);
		                editor.putString("phoneNumber", MainActivity.phoneNumber3);
		                MainActivity.phoneNumber = MainActivity.phoneNumber3;
		            }
				}
	            }
					// The position is stored and committed for every selection, including
					// positions that changed no number.
					editor.putInt("status", position);
					editor.commit();
					MainActivity.status = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
		
		mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
			}
		});

		mSendActivate.setOnClickListener(new View.OnClickListener() {
			 // A field of the listener, so it keeps its value between clicks. It starts as the
			 // smMessageText7 prefix, read when onCreate builds the listener, and the sector
			 // numbers are appended to it.
			 String sectorsms = MainActivity.smMessageText7;

			public void onClick(View v) {
				// With no box ticked, only a toast is shown; nothing is sent and sectorsms keeps
				// its prefix.
				if (mCheckBox1.isChecked() == false && mCheckBox2.isChecked() == false
						 && mCheckBox3.isChecked() == false && mCheckBox4.isChecked() == false) {
					Toast.makeText(getApplicationContext(), R.string.noSelection, Toast.LENGTH_LONG).show();
						}
				else {
				  // Each sector number gets a leading comma only if an earlier box is ticked. For
				  // example, boxes 2 and 4 give prefix + "2,4" and count 2, and boxes 1, 3 and 4
				  // give prefix + "1,3,4" and count 3.
				  int count = 0;
				  if (mCheckBox1.isChecked()) {
					  count = count + 1;
					  sectorsms = sectorsms + "1";
				  }
				  if (mCheckBox2.isChecked()) {
					  count = count + 1;
					  if (mCheckBox1.isChecked()) {
					  sectorsms = sectorsms + ",2";
					  }
					  else {
						  sectorsms = sectorsms + "2";
					  }
				  }
				  if (mCheckBox3.isChecked()) {
					  count = count + 1;
					  if (mCheckBox1.isChecked() || mCheckBox2.isChecked()) {
					  sectorsms = sectorsms + ",3";
					  }
					  else {
						  sectorsms = sectorsms + "3"; 
					  }
				  }
				  if (mCheckBox4.isChecked()) {
					  count = count + 1;
					  if (mCheckBox1.isChecked() || mCheckBox2.isChecked() || mCheckBox3.isChecked()) {
						  sectorsms = sectorsms + ",4"; 
					  }
					  else {
					  sectorsms = sectorsms + "4"; 
					  }
				  }
					bar.setVisibility(View.VISIBLE);
					// hide the progress bar after a delay
					Handler handler = new Handler(); 
				    handler.postDelayed(new Runnable() { 
				         public void run() { 
				             bar.setVisibility(View.GONE);
				         } 
				    }, count*3000); 
				// Read at click time, so the number last chosen in the spinner is used.
				String phoneNo1= MainActivity.phoneNumber;
				Log.e("Phone:"," " + MainActivity.phoneNumber);
				try { 
			           SmsManager smsManager = SmsManager.getDefault(); 
			           // With null sent and delivery intents there is no delivery callback. The
			           // "sent" toast only means sendTextMessage returned without throwing.
			           smsManager.sendTextMessage(phoneNo1, null, sectorsms, null, null); 
			           Toast.makeText(getApplicationContext(), R.string.sent_message, 
			             Toast.LENGTH_LONG).show(); 
			        } catch (Exception e) { 
			           Toast.makeText(getApplicationContext(), 
			             R.string.sent_message_fail,
			             Toast.LENGTH_LONG).show(); 
			           e.printStackTrace(); 
			        } 
				// Reset after every send attempt, success or failure, so the next click starts
				// from the prefix again instead of adding to the old sector list.
				sectorsms = MainActivity.smMessageText7;
				 }
			}
		});
		
		// Sends the fixed smMessageText2 text to the current number, with a fixed 3000 ms progress
		// bar and the same toast handling as mSendActivate.
		mSendButton2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bar.setVisibility(View.VISIBLE);
				// hide the progress bar after a delay
				Handler handler = new Handler(); 
			    handler.postDelayed(new Runnable() { 
			         public void run() { 
			             bar.setVisibility(View.GONE);
			         } 
			    }, 3000); 
				String phoneNo1= MainActivity.phoneNumber;
				String sms2= MainActivity.smMessageText2;
				Log.e("Phone:"," " + MainActivity.phoneNumber);
				try { 
			           SmsManager smsManager = SmsManager.getDefault(); 
			           smsManager.sendTextMessage(phoneNo1, null, sms2, null, null); 
			           Toast.makeText(getApplicationContext(), R.string.sent_message, 
			             Toast.LENGTH_LONG).show(); 
			        } catch (Exception e) { 
			           Toast.makeText(getApplicationContext(), 
			             R.string.sent_message_fail,
			             Toast.LENGTH_LONG).show(); 
			           e.printStackTrace(); 
			        } 
				
			}
		});

	}
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can change views
	 * directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		private static final String TAG = "SMSBroadcastReceiver";
		private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
		

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "Intent received: " + intent.getAction());

			if (intent.getAction().equals(SMS_RECEIVED)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Get the SMS message
					Object[] pdus = (Object[]) bundle.get("pdus");
					// The PDUs of a multi-part SMS are decoded in order, and their bodies are
					// joined into one text.
					if (pdus.length >= 1) {
						StringBuilder sb = new StringBuilder();
						SmsMessage part;
						String from = null;
						for (int i = 0; i < pdus.length; i++) {
							part = SmsMessage.createFromPdu((byte[]) pdus[i]);
							// Build the sender

							if (from == null) {
								// The sender is taken from the first part only; later parts do not
								// change it.
								from = part.getOriginatingAddress();
							}
							// Build the text
							String body = part.getMessageBody();
							if (body != null) {
								sb.append(body);
							}
						}

						// Only replies from the current target number are handled. Messages from
						// other senders skip all of this, including abortBroadcast, so they reach
						// other receivers.
						if (from != null
								&& PhoneNumberUtils.compare(
										MainActivity.phoneNumber, from)) {
							// Parsing uses the parts joined in sb, as one reply.
							String smsAnswer = sb.toString();
							// Stays empty for replies of 16 characters or fewer, so those never
							// count as starting with the prefix and go to the dialog.
							String smsPart1 = "";
							if (smsAnswer.length() > 16) {
								smsPart1 = smsAnswer.substring(0, 17);
							}
							
							// The prefix is 17 characters long. The sector states sit at indices
							// 36, 38, 40 and 42, so the reply needs at least 43 characters; 42 or
							// fewer skips the per-sector update.
							if (smsPart1.equals("Comando Eseguito:") && smsAnswer.length() > 42)
							{
		  						String sectorchar1 = smsAnswer.substring(36, 37);
		  						String sectorchar2 = smsAnswer.substring(38, 39);
		  						String sectorchar3 = smsAnswer.substring(40, 41);
		  						String sectorchar4 = smsAnswer.substring(42, 43);
		  						
							      // For each position, the sector's own digit turns its button
							      // green with black text, and "-" turns it back to shakespeare
							      // with white text. Any other character leaves that button as it
							      // was, so "1-3-" marks 1 and 3 active and resets 2 and 4.
							      if (sectorchar1.equals("1")) {
							  	      Button myButton1 = (Button) findViewById(R.id.sector1);
							  	      myButton1.setBackgroundResource(R.drawable.custom_btn_green);
							  	      myButton1.setTextColor(getResources().getColor(R.color.black));
							  	  }
							  	  else {
							  		  if (sectorchar1.equals("-")) {
							  	      Button myButton1 = (Button) findViewById(R.id.sector1);
							  	      myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
							  	      myButton1.setTextColor(getResources().getColor(R.color.white));
							  		  }
							  	  }
							  	  if (sectorchar2.equals("2")) {
							  	      Button myButton1 = (Button) findViewById(R.id.sector2);
							  	      myButton1.setBackgroundResource(R.drawable.custom_btn_green);
							  	      myButton1.setTextColor(getResources().getColor(R.color.black));
							  	  }
							  	  else {
							  		  if (sectorchar2.equals("-")) {
							  	      Button myButton1 = (Button) findViewById(R.id.sector2);
							  	      myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
							  	      myButton1.setTextColor(getResources().getColor(R.color.white));
							  		  }
							  	  }
								  if (sectorchar3.equals("3")) {
								      Button myButton1 = (Button) findViewById(R.id.sector3);
								      myButton1.setBackgroundResource(R.drawable.custom_btn_green);
								      myButton1.setTextColor(getResources().getColor(R.color.black));
								  }
								  else {
									  if (sectorchar3.equals("-")) {
								      Button myButton1 = (Button) findViewById(R.id.sector3);
								      myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								      myButton1.setTextColor(getResources().getColor(R.color.white));
									  }
								  }
								  if (sectorchar4.equals("4")) {
								      Button myButton1 = (Button) findViewById(R.id.sector4);
								      myButton1.setBackgroundResource(R.drawable.custom_btn_green);
								      myButton1.setTextColor(getResources().getColor(R.color.black));
								  }
								  else {
									  if (sectorchar4.equals("-")) {
									  Button myButton1 = (Button) findViewById(R.id.sector4);
									  myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
									  myButton1.setTextColor(getResources().getColor(R.color.white));
									  }
							  }
							}
							// Only an exact match counts, trailing space included. This check runs
							// after the per-sector parse, so its colors replace whatever that
							// parse set. With mselectedOption only sectors 1 and 2 turn green,
							// matching the two sectors onCreate leaves usable.
							if (smsAnswer.equals("Comando Eseguito: Inserito Totale - Nessuna anomalia ")) {
								Button myButton1 = (Button) findViewById(R.id.sector1);
								Button myButton2 = (Button) findViewById(R.id.sector2);
								Button myButton3 = (Button) findViewById(R.id.sector3);
								Button myButton4 = (Button) findViewById(R.id.sector4);
								if (MainActivity.mselectedOption) {
									myButton1.setBackgroundResource(R.drawable.custom_btn_green);
									myButton2.setBackgroundResource(R.drawable.custom_btn_green);
									myButton3.setBackgroundResource(R.drawable.custom_btn_shakespeare);
									myButton4.setBackgroundResource(R.drawable.custom_btn_shakespeare);
									myButton1.setTextColor(getResources().getColor(R.color.black));
									myButton2.setTextColor(getResources().getColor(R.color.black));
									myButton3.setTextColor(getResources().getColor(R.color.white));
									myButton4.setTextColor(getResources().getColor(R.color.white));
								}
								else {
								myButton1.setBackgroundResource(R.drawable.custom_btn_green);
								myButton2.setBackgroundResource(R.drawable.custom_btn_green);
								myButton3.setBackgroundResource(R.drawable.custom_btn_green);
								myButton4.setBackgroundResource(R.drawable.custom_btn_green);
								myButton1.setTextColor(getResources().getColor(R.color.black));
								myButton2.setTextColor(getResources().getColor(R.color.black));
								myButton3.setTextColor(getResources().getColor(R.color.black));
								myButton4.setTextColor(getResources().getColor(R.color.black));
								}
							}
                            // An exact match resets all four sector buttons to the default look,
                            // whatever the option.
                            if (smsAnswer.equals("Comando Eseguito: Disinserito - Nessuna anomalia ")) {
								Button myButton1 = (Button) findViewById(R.id.sector1);
								Button myButton2 = (Button) findViewById(R.id.sector2);
								Button myButton3 = (Button) findViewById(R.id.sector3);
								Button myButton4 = (Button) findViewById(R.id.sector4);
								myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton3.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton4.setBackgroundResource(R.drawable.custom_btn_shakespeare);
								myButton1.setTextColor(getResources().getColor(R.color.white));
								myButton2.setTextColor(getResources().getColor(R.color.white));
								myButton3.setTextColor(getResources().getColor(R.color.white));
								myButton4.setTextColor(getResources().getColor(R.color.white));
							}
							// Replies that do not start with the prefix, including ones shorter
							// than 17 characters, are shown as text instead of changing button
							// colors.
							if (!smsPart1.equals("Comando Eseguito:"))
							{
						    builder.setTitle(R.string.smsAnswer);
						    builder.setMessage(smsAnswer);
						    builder.setPositiveButton("OK",
							        null);
						    // The message TextView exists only after show(), so centering must
						    // follow it.
						    AlertDialog dialog = builder.show();
						    TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
						    messageView.setGravity(Gravity.CENTER);
							}
							// Any handled reply from the target number stops the ordered broadcast
							// here, whether it changed colors or opened a dialog.
							abortBroadcast();
							// Hides the bar at once on a reply, ahead of the delay the send button
							// posted.
							bar.setVisibility(View.GONE);
						}

					}
				}

			}
		}
	};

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
			// registered. The empty catch lets destruction finish after back or menu_back has
			// already unregistered it.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
	}

}
