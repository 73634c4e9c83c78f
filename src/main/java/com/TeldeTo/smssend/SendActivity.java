/*
 * Screen that controls a remote unit by SMS: its buttons either send a fixed text from
 * MainActivity to MainActivity.phoneNumber (one of them only after a code check) or open another
 * control screen. A BroadcastReceiver joins the parts of each incoming SMS from that number, then
 * shows the reply in a dialog or restyles send_button2, hides the progress bar and aborts the
 * broadcast. The spinner picks one of three stored number sets and copies it into MainActivity's
 * static fields and MainActivity.sharedPref, so sending and reply matching both follow the choice.
 * The receiver is dropped before another screen opens or on leaving, and a long pause ends the
 * activity.
 */
package com.TeldeTo.smssend;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SendActivity extends FragmentActivity implements codeDialog.NoticeDialogListener, infoDialog.NoticeDialogListener	
{


	/**
	 * Shown while waiting for a reply; hidden after 3 s by the send paths, or as soon as the
	 * receiver handles a reply from the unit.
	 */
	private ProgressBar bar;

	Button mSendButton1;
	Button mSendButton2;
	Button mSendButton3;
	Button mSendButton4;
	Button mSendButton5;
	Button mSendButton6;
			
	/**
	 * Code-entry dialog created once in onCreate with this activity as listener; its positive
	 * click lands in onDialogPositiveClick.
	 */
	private codeDialog dialog;
	/**
	 * Holds only the delayed finish posted in onPause, so onResume can clear it with
	 * removeCallbacksAndMessages(null) without touching other work.
	 */
	private final Handler finishHandler = new Handler();
	
	Spinner plantNumber;
	
	public static SharedPreferences sharedPref;
	public final static String MY_PREF = "VimacPreferences";
	
	/**
	 * One builder reused for every dialog; each use resets title, message and button before
	 * show(), which builds a new dialog.
	 */
	AlertDialog.Builder builder;

	
	/**
	 * Registered in onCreate and onResume; unregistered by back, menu_back and buttons 2, 4 and 5,
	 * and in onDestroy if still held.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
		private static final String TAG = "SMSBroadcastReceiver";
		@SuppressWarnings({ "deprecation", "unused" })
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.i(TAG, "Intent received: " + intent.getAction());
			
			if (intent.getAction().equals(SMS_RECEIVED)) 
			{
			
					Bundle bundle = intent.getExtras();
					if (bundle != null) 
					{
				
						// Each element of pdus is one raw PDU; a long text arrives split over
						// several.
						Object[] pdus = (Object[]) bundle.get("pdus");
						if (pdus.length >= 1) 
						{
							StringBuilder sb = new StringBuilder();
							
							String msg_from = null;

							for (int i=0; i<pdus.length; i++)
							{
								SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);									
								// The sender comes from the first part only; the senders of later
								// parts are not checked.
								if (msg_from == null) msg_from = sms.getOriginatingAddress();
								String message = sms.getMessageBody();
								if (message != null) sb.append(message);
								 
							}
							
							// PhoneNumberUtils.compare matches numbers loosely, so formatting
							// differences need not match exactly. SMS from any other number fall
							// through untouched: no dialog, no abort.
							if (msg_from != null && PhoneNumberUtils.compare(MainActivity.phoneNumber, msg_from))
							{
								// The parts joined in sb are tested below as one reply.
								String message = sb.toString();
								String substring = "";
								

								// The prefix is 17 characters, so shorter replies keep the empty
								// substring and count as unprefixed. Example: a 12-character reply
								// gives substring "" and is shown by the later check.
								if(message.length()>16)
									substring = message.substring(0,17);
								
								
								// Prefixed replies longer than 46 characters are shown in full.
								if(substring.equals("Comando Eseguito:") && message.length()>46)
								{
									
									
									builder.setTitle(R.string.smsAnswer);
									builder.setMessage(message);
									builder.setPositiveButton("OK", null);
									AlertDialog alert = builder.show();
									// The message view exists only after show() has built the
									// dialog, so centring must come after show().
									TextView messageText = (TextView)alert.findViewById(android.R.id.message);
									messageText.setGravity(Gravity.CENTER);
									
									
								}
								
								
								// This exact text is 53 characters, so it also passed the >46
								// check above and its dialog is already shown; here send_button2
								// is restyled as well. The trailing space must match.
								if(message.equals("Comando Eseguito: Inserito Totale - Nessuna anomalia "))
								{
							    	Button myButton2 = (Button) findViewById(R.id.send_button2);
							    	myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
							    	myButton2.setTextColor(getResources().getColor(R.color.white));
							    	myButton2.setText(R.string.dinsT);
								}
								
								
								// This text is 49 characters, so it is likewise shown in the
								// dialog above before send_button2 is restyled.
								if(message.equals("Comando Eseguito: Disinserito - Nessuna anomalia "))
								{
									Button myButton2 = (Button) findViewById(R.id.send_button2);
									myButton2.setBackgroundResource(R.drawable.custom_btn_green);
									myButton2.setTextColor(getResources().getColor(R.color.black));
									myButton2.setText(R.string.disinseritoT);
								}
								
								
								
								// Anything not starting with the prefix is shown. Prefixed replies
								// of 17 to 46 characters get no dialog at all; for example a bare
								// "Comando Eseguito:" of 17 characters is consumed silently.
								if(!substring.equals("Comando Eseguito:"))
								{
									builder.setTitle(R.string.smsAnswer);
									builder.setMessage(message);
									builder.setPositiveButton("OK", null);
									AlertDialog alert = builder.show();
									TextView messageText = (TextView)alert.findViewById(android.R.id.message);
									messageText.setGravity(Gravity.CENTER);
									
								}
								
								// Runs for every message from the unit's number, whatever its
								// text. It stops lower-priority receivers of this ordered
								// broadcast from getting the message, and the MAX_VALUE filter
								// priority puts them after this one.
								abortBroadcast();
								bar.setVisibility(View.GONE);
								
							}
													
						}

					}

				}

			}

		};

	
		@Override
		protected void onResume() 
		{
		    super.onResume();
			// Back in use: the finish posted by the last pause no longer applies.
			finishHandler.removeCallbacksAndMessages(null);
			// Same filter and sender permission as in onCreate; the permission limits delivery to
			// broadcasters that hold BROADCAST_SMS.
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(receiver, filter, "android.permission.BROADCAST_SMS", null);
			
			// Resets the colours of send_button2 but not its text.
			Button myButton2 = (Button) findViewById(R.id.send_button2);
	    	myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	    	myButton2.setTextColor(getResources().getColor(R.color.white));
		}

		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{

			getMenuInflater().inflate(R.menu.menu, menu);
			return true;

		}
		
		
	

		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
						
			switch (item.getItemId()) 
			{
										
			case R.id.menu_info:
		    	Intent intent3 = new Intent();
		    	intent3.setClass(SendActivity.this, helpActivity.class);
		    	SendActivity.this.startActivity(intent3);
		    	SendActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			
			// Same exit path as the back key: receiver dropped before finish, so the later
			// onDestroy finds it already gone.
			case R.id.menu_back:
				this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
				this.unregisterReceiver(receiver);
				finish();
				break;
		
			}
		
			return true;

		}

		
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

		// The back key unregisters and finishes once, then still passes the event on to the
		// superclass. A repeated key while finishing finds the receiver already gone.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) 
		{
		    this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			this.unregisterReceiver(receiver);
		    finish();
		}
	return super.onKeyDown(keyCode, event);

	}

	

		
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

			super.onCreate(savedInstanceState);
	        setContentView(R.layout.send);
	        
	        // Registered before the presence check, so even when that check finishes the activity,
	        // onDestroy still has a receiver to drop.
	        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(receiver, filter, "android.permission.BROADCAST_SMS", null);
			
			dialog = codeDialog.newInstance(this);
			builder = new AlertDialog.Builder(this);

	        
			// These set the backgrounds of buttons 2 to 6 by id; button 1's background is set
			// below, together with the fields.
			Button myButton2 = (Button) findViewById(R.id.send_button2);
	    	myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	    
	    	Button myButton3 = (Button) findViewById(R.id.send_button3);
	    	myButton3.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	    	
	    	Button myButton4 = (Button) findViewById(R.id.send_button4);
	    	myButton4.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	    	
	    	Button myButton5 = (Button) findViewById(R.id.send_button5);
	    	myButton5.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	    
	    	Button myButton6 = (Button) findViewById(R.id.send_button6);
	    	myButton6.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	    	

	    	bar = (ProgressBar) findViewById(R.id.progressBar);
	    	
	    	mSendButton1 = (Button) findViewById(R.id.send_button1);
	    	mSendButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	    	mSendButton2 = (Button) findViewById(R.id.send_button2);
	    	mSendButton3 = (Button) findViewById(R.id.send_button3);
	    	mSendButton4 = (Button) findViewById(R.id.send_button4);
	    	mSendButton5 = (Button) findViewById(R.id.send_button5);
	    	mSendButton6 = (Button) findViewById(R.id.send_button6);
	    	  	
	  	

	    	
			// Scans the activities declared in this package's manifest (GET_ACTIVITIES), not the
			// running ones, looking for MainActivity, whose static fields this screen reads
			// throughout.
			boolean presence = false;
			try
			{
			    ActivityInfo[] list = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).activities;


			    for (int i=0;i<list.length;i++) 
			    {
			        System.out.println("List of running activities"+list[i].name);

			        if (list[i].name.equals("com.TeldeTo.smssend.MainActivity"))
			        {
			            //MainActivity is declared in this package

			         presence = true;				
			        }
			        
						    	    
			    	Log.e("List",list[i].name);
			    }
			} 
			catch (PackageManager.NameNotFoundException e) 
			{

				// On lookup failure presence stays false and the activity finishes.
				e.printStackTrace();
			}
			
			
	    	Log.e("Presence", presence + "");
	    // finish() only schedules the end; the rest of onCreate still runs and wires up the
	    // spinner and buttons.
	    if(presence==false)
	    	finish();
	    	
	

	    //SPINNER
		plantNumber = (Spinner) findViewById(R.id.plantNumber);
		
		// Spinner items come from MainActivity.spinArray, and the saved index MainActivity.status
		// selects the starting item.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.myspinner, MainActivity.spinArray);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		plantNumber.setAdapter(adapter);
		
		plantNumber.setSelection(MainActivity.status);
		
		plantNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			// One editor is created with the listener and reused for every selection; each
			// selection ends with commit().
			SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

   
						// Each position maps to a numbered set: 0 to phoneNumber1,
						// swCentralVersion1 and mselectedOption1, and so on up to 2. Example:
						// choosing position 1 makes phoneNumber2 the send target and the only
						// sender the receiver answers to.
						if(position==0)
						{
							plantNumber.setSelection(position);
							
					    	editor.putString("phoneNumber", MainActivity.phoneNumber1);
					        editor.putString("sw",MainActivity.swCentralVersion1);
					        MainActivity.swCentralVersion = MainActivity.swCentralVersion1;
					        MainActivity.phoneNumber = MainActivity.phoneNumber1;
					        
					        // mselectedOption1 holds a radio id. radio0 means true and radio1
					        // false; any other id leaves both the boolean and its stored value
					        // unchanged.
					        if(MainActivity.mselectedOption1 == R.id.radio0)
					        {
					        	editor.putBoolean("mselectedOption", true);
					        	MainActivity.mselectedOption = true;
					        }
					        
					        else
					        	if(MainActivity.mselectedOption1 == R.id.radio1)
						        {
					        		editor.putBoolean("mselectedOption", false);
					        		MainActivity.mselectedOption = false;
						        }
							

						}
						
						else if(position==1)
						{
							plantNumber.setSelection(position);
																	
					    	editor.putString("phoneNumber", MainActivity.phoneNumber2);
					        editor.putString("sw",MainActivity.swCentralVersion2);
					        MainActivity.swCentralVersion = MainActivity.swCentralVersion2;
					        MainActivity.phoneNumber = MainActivity.phoneNumber2;
					        
					        if(MainActivity.mselectedOption2 == R.id.radio2)
					        {
					        	editor.putBoolean("mselectedOption", true);
					        	MainActivity.mselectedOption = true;
					        }
					        
					        else
					        	if(MainActivity.mselectedOption2 == R.id.radio3)
						        {
					        		editor.putBoolean("mselectedOption", false);
					        		MainActivity.mselectedOption = false;
						        }
						}
						
						else if(position==2)
						{
							plantNumber.setSelection(position);
							
					    	editor.putString("phoneNumber", MainActivity.phoneNumber3);
					        editor.putString("sw",MainActivity.swCentralVersion3);
					        MainActivity.swCentralVersion = MainActivity.swCentralVersion3;
					        MainActivity.phoneNumber = MainActivity.phoneNumber3;
					        
					        if(MainActivity.mselectedOption3 == R.id.radio4)
					        {
					        	editor.putBoolean("mselectedOption", true);
					        	MainActivity.mselectedOption = true;
					        }
					        
					        else
					        	if(MainActivity.mselectedOption3 == R.id.radio5)
						        {
					        		editor.putBoolean("mselectedOption", false);
					        		MainActivity.mselectedOption = false;
						        }

						}
						
						
						// Saved for every position, including any past 2 that change nothing else,
						// so the next onCreate restores the same spinner index.
						editor.putInt("status", position);			
						editor.commit();
						
						MainActivity.status = position;
						

					        
					 }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		  });
		
	    	
	    	// The code dialog asks for the user code before the total disarm SMS is sent.
	    	mSendButton1.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					dialog.show(getSupportFragmentManager(), "codeDialog");
				}
			});
	    	
	    	mSendButton2.setOnClickListener(new View.OnClickListener() 
	    	{

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) 
				{
			    	Intent intent = new Intent();
			    	intent.setClass(SendActivity.this, SendActivitydisSector.class);
			    	// Dropped before the other screen starts, so this receiver takes no replies
			    	// while that screen is open; onResume registers it again on return.
			    	SendActivity.this.unregisterReceiver(receiver);
			    	
			    	// send_button2 gets its default style and text back before leaving.
			    	Button myButton2 = (Button) findViewById(R.id.send_button2);
			    	myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
			    	myButton2.setTextColor(getResources().getColor(R.color.white));
			    	myButton2.setText(R.string.dinsT);
			    	
			    	SendActivity.this.startActivity(intent);
				    SendActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			 
			    
				}
			});
	    
	    	mSendButton3.setOnClickListener(new View.OnClickListener() 
	    	{
				
				@Override
				public void onClick(View v) 
				{
					
		
					// The bar is hidden by this runnable after 3000 ms (3 s), or sooner when the
					// receiver handles a reply.
					bar.setVisibility(View.VISIBLE);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
	 	       @Override
	 	       public void run() {
	 	    	  bar.setVisibility(View.GONE);
	 	       }
	 	   }, 3000); 
					
					String phoneNo3 = MainActivity.phoneNumber;
					String sms3 = MainActivity.smMessageText3;
					
					try
					{
						SmsManager smsManager3 = SmsManager.getDefault();
						// No sent or delivery intents are passed, so success here only means the
						// call did not throw; the toast does not confirm delivery.
						smsManager3.sendTextMessage(phoneNo3, null, sms3, null, null);
						Toast.makeText(getApplicationContext(), R.string.sent_message, Toast.LENGTH_LONG).show();
					}
					
					catch(Exception e)
					{
						Toast.makeText(getApplicationContext(), R.string.sent_message_fail, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				 	        
			    
				}
			});
	    	
	    	
	    	mSendButton4.setOnClickListener(new View.OnClickListener() 
	    	{

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) 
				{
			    	
			    	Intent intent = new Intent();
			    	// Same leave sequence as send_button2, opening SendActivitySector instead.
			    	intent.setClass(SendActivity.this, SendActivitySector.class);
			    	SendActivity.this.unregisterReceiver(receiver);
			    	
			    	Button myButton2 = (Button) findViewById(R.id.send_button2);
			    	myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
			    	myButton2.setTextColor(getResources().getColor(R.color.white));
			    	myButton2.setText(R.string.dinsT);
			    	
			    	SendActivity.this.startActivity(intent);
				    SendActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			 
			    
				}
			});
    	
    	
	    	mSendButton5.setOnClickListener(new View.OnClickListener() 
	    	{

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) 
				{
			    	
			    	Intent intent = new Intent();
			    	// Same leave sequence again, opening SendActivityExit.
			    	intent.setClass(SendActivity.this, SendActivityExit.class);
			    	SendActivity.this.unregisterReceiver(receiver);
			    	
			    	Button myButton2 = (Button) findViewById(R.id.send_button2);
			    	myButton2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
			    	myButton2.setTextColor(getResources().getColor(R.color.white));
			    	myButton2.setText(R.string.dinsT);
			    	
			    	SendActivity.this.startActivity(intent);
				    SendActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			 
			    
				}
			});
	    	
	    	
	    	
	    	mSendButton6.setOnClickListener(new View.OnClickListener() 
	    	{

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) 
				{

					bar.setVisibility(View.VISIBLE);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
	 	       @Override
	 	       public void run() {
	 	    	  bar.setVisibility(View.GONE);
	 	       }
	 	   }, 3000); 
					
					// Same send path as send_button3, with smMessageText4 to the current number.
					String phoneNo6 = MainActivity.phoneNumber;
					String sms6 = MainActivity.smMessageText4;
					
					try
					{
						SmsManager smsManager6 = SmsManager.getDefault();
						smsManager6.sendTextMessage(phoneNo6, null, sms6, null, null);
						Toast.makeText(getApplicationContext(), R.string.sent_message, Toast.LENGTH_LONG).show();
					}
					
					catch(Exception e)
					{
						Toast.makeText(getApplicationContext(), R.string.sent_message_fail, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				 	        
			    
				}
			});
	    	
	
	}
	
	
	@Override
	public void onDialogPositiveClick(String _pwd) //Checks the entered code and sends the SMS if it matches
	{

		// The code must equal MainActivity.smUserCode exactly, case included; otherwise nothing is
		// sent.
		if(_pwd.equals(MainActivity.smUserCode))
		{
			bar.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
 	       @Override
 	       public void run() {
 	    	  bar.setVisibility(View.GONE);
 	       }
 	   }, 3000); 
			
			String phoneNo2 = MainActivity.phoneNumber;
			// Sends smMessageText2 to whichever number the spinner last made current.
			String sms2 = MainActivity.smMessageText2;
			
			try
			{
				SmsManager smsManager2 = SmsManager.getDefault();
				smsManager2.sendTextMessage(phoneNo2, null, sms2, null, null);
				Toast.makeText(getApplicationContext(), R.string.sent_message, Toast.LENGTH_LONG).show();
			}
			
			catch(Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.sent_message_fail, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			
		
		}
		else
		{
			// Wrong code: an error dialog through the shared builder, centred like the reply
			// dialogs.
			builder.setTitle(R.string.smsBadAnswer);
			builder.setMessage(R.string.errorMessage2);
			builder.setPositiveButton("OK", null);
			AlertDialog alert = builder.show();
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
		}
		
		
	}
	
	/**
	 * Cancelling the code dialog sends nothing.
	 */
	@Override
	public void onDialogNegativeClick() {
		
	}
	
	/**
	 * The info dialog callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void onInfoDialogPositiveClick(String info) 
	{

		
	}
	
	@Override
	public void onInfoDialogNegativeClick() {
		
	}
	

	@Override
	protected void onPause() 
	{

		   super.onPause();
			// 900000 ms is 15 minutes. onResume removes the timer, so the activity finishes only
			// after 15 minutes away.
			finishHandler.postDelayed(new Runnable() {
	       @Override
	       public void run() {
	    	   finish();
	       }
	   }, 900000); 

		}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Back, menu_back and the buttons that open a control screen have dropped the receiver
		// already; the timer, the system and the presence check end the activity still holding it.
		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is expected here and ignored.
			unregisterReceiver(receiver);
		}
		catch(IllegalArgumentException e)
		{
		}
	}
	
}
