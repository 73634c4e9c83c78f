/*
 * Lets the user send alarm-control SMS commands to the phone number of the plant picked in a
 * spinner, and colours four sector buttons from the plant's SMS replies. The send button builds a
 * command from MainActivity.smMessageText5 plus a comma-separated list of the checked sectors, and
 * a second button sends MainActivity.smMessageText1 unchanged. A receiver registered in onCreate
 * joins each incoming SMS, keeps only replies from MainActivity.phoneNumber, and either repaints
 * the sector buttons or shows the reply in a dialog. Static MainActivity fields hold the shared
 * state: phoneNumber, status, sharedPref, mselectedOption and the message texts. The progress bar
 * is shown on send and hidden by a timer or by a matching reply.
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

public class SendActivitySector extends Activity {
	/**
	 * The four sector buttons only display state: onCreate disables them, and the receiver paints
	 * each one green with black text or custom_btn_shakespeare with white text.
	 */
	Button mSector1;
	Button mSector2;
	Button mSector3;
	Button mSector4;
	Button mSendActivate;
	Button mSendButton1;
	/**
	 * Created once in onCreate and reused by the receiver to build each reply dialog.
	 */
	AlertDialog.Builder builder;
	Spinner plantNumber;
	CheckBox mCheckBox1;
	CheckBox mCheckBox2;
	CheckBox mCheckBox3;
	CheckBox mCheckBox4;
	/**
	 * Shown when a command is sent. It is hidden by a delayed runnable or, sooner, by a reply from
	 * the plant number.
	 */
	private ProgressBar bar;
	/**
	 * Shared by onPause and onResume. onResume clears every callback on it with
	 * removeCallbacksAndMessages(null), so it must carry nothing but the pause timer.
	 */
	private final Handler finishHandler = new Handler();

	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The isFinishing() guard stops a second Back press during the close from unregistering
	    // the receiver again. onDestroy then tries once more and ignores the
	    // IllegalArgumentException.
	    if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
	        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	        unregisterReceiver(receiver);
	        finish();
	    }
	    // super still runs after finish(), so the default Back handling also takes place.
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
	      // Opens the help screen on top of this one. This activity stays alive and its receiver
	      // stays registered.
	      case R.id.menu_info:
	        Intent i = new Intent();
	        i.setClass(this, helpActivity.class);
	        startActivity(i);
	        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
	        break;
	      // Does the same as the Back key: unregisters the receiver, then finishes.
	      case R.id.menu_back:
	    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	        unregisterReceiver(receiver);
	        finish();
	        break;
	    }
	    // Returns true for every item, including ids that neither case handles.
	    return true;
	  }
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    private static final String TAG = "SMSBroadcastReceiver";
	    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"; 
	 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Log.i(TAG, "Intent received: " + intent.getAction());
	    	
	        if (intent.getAction().equals(SMS_RECEIVED)) {
	            Bundle bundle = intent.getExtras();
	            if (bundle != null) {
	                // "pdus" holds one byte array per message part. A long SMS arrives as several
	                // parts that must be joined.
	                Object[] pdus = (Object[]) bundle.get("pdus");
	                // Zero parts means there is no sender or text to read.
	                if (pdus.length < 1) {
	            		return;
	            		}
	      
	                StringBuilder sb = new StringBuilder();
	                String senderNum = null;
	      
	                // The sender is taken from the first part only. The bodies are appended in
	                // order, and a part with a null body is skipped.
	                for (int i = 0; i < pdus.length; i++) {
	                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
	                if (senderNum == null) {
	                senderNum = message.getOriginatingAddress();
	                }
	                String messageText = message.getMessageBody();
	                        if (messageText != null) {
	                sb.append(messageText);
	                                }
	        }
	      
	        
	                // only answers from the selected plant's number are handled
	                if (senderNum != null && PhoneNumberUtils.compare(MainActivity.phoneNumber, senderNum)){
	                // s is the whole reply, its parts joined in sb, so the prefix, the fixed indexes
	                // and the exact-match texts below are all checked against it.
	                String s = sb.toString();
	                // sub stays "" when the reply has 16 characters or fewer. Such a reply then
	                // fails the prefix test and goes to the dialog.
	                String sub = "";
	                
	                String sectorchar1 = null;
	                String sectorchar2 = null;
	                String sectorchar3 = null;
	                String sectorchar4 = null;
	                
	                
	                // substring(0, 17) needs at least 17 characters, which is exactly the length
	                // of "Comando Eseguito:".
	                if (s.length() > 16){
	                sub = s.substring(0, 17);
	                }
	                
	                // sector states are read from fixed positions of the answer text
	                if (sub.equals("Comando Eseguito:") && s.length() >42){
	                	 // The length test s.length() > 42 guarantees that index 42 exists. Each
	                	 // sector is one character, at 36, 38, 40 and 42.
	                	 sectorchar1 = s.substring(36, 37);
	                	 sectorchar2 = s.substring(38, 39);
	                	 sectorchar3 = s.substring(40, 41);
	                	 sectorchar4 = s.substring(42, 43);
	                	 
	                	// Each slot is matched against its own sector digit, or "-". Any other
	                	// character leaves that button as it was.
	                	if (sectorchar1.equals("1")){
	 		        	   Button myButton1 = (Button) findViewById(R.id.sector1);
	 		        	   myButton1.setBackgroundResource(R.drawable.custom_btn_green);
	 		        	   myButton1.setTextColor(getResources().getColor(R.color.black));
	 		        	   }
	 		           else if(sectorchar1.equals("-")){
	 		        	   Button myButton1 = (Button) findViewById(R.id.sector1);		
	 		        	   myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
	 		        	   myButton1.setTextColor(getResources().getColor(R.color.white));
	 		        	   }
	 		           
	 		           // Slot 2 must read "2" to turn green, not "1".
	 		           if (sectorchar2.equals("2")){
			        	   Button myButton1 = (Button) findViewById(R.id.sector2);	   
			        	   myButton1.setBackgroundResource(R.drawable.custom_btn_green);
			        	   myButton1.setTextColor(getResources().getColor(R.color.black));
			        	   }
			           else if(sectorchar2.equals("-")){
			        	   Button myButton1 = (Button) findViewById(R.id.sector2);			        		        	   		        	   
			        	   myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
			        	   myButton1.setTextColor(getResources().getColor(R.color.white));
			        	   }
	 		           
	 		           if (sectorchar3.equals("3")){
			        	   Button myButton1 = (Button) findViewById(R.id.sector3);		   
			        	   myButton1.setBackgroundResource(R.drawable.custom_btn_green);
			        	   myButton1.setTextColor(getResources().getColor(R.color.black));
			        	   }
			           else if(sectorchar3.equals("-")){
			        	   Button myButton1 = (Button) findViewById(R.id.sector3);			        		        	   		        	   
			        	   myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
			        	   myButton1.setTextColor(getResources().getColor(R.color.white));
			        	   }
	 		           
	 		           if (sectorchar4.equals("4")){
			        	   Button myButton1 = (Button) findViewById(R.id.sector4);
			        	   myButton1.setBackgroundResource(R.drawable.custom_btn_green);
			        	   myButton1.setTextColor(getResources().getColor(R.color.black));
			        	   }
			           else if(sectorchar4.equals("-")){
			        	   Button myButton1 = (Button) findViewById(R.id.sector4);			        		        	   		        	   
			        	   myButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
			        	   myButton1.setTextColor(getResources().getColor(R.color.white));
			        	   }
	                }
	                
	                // This is an exact match on the whole reply, trailing space included. The
	                // fixed-position block above also runs for it, but indexes 36, 38, 40 and 42
	                // fall on letters of "Nessuna anomalia", so only this block paints. When
	                // mselectedOption is set, only sectors 1 and 2 turn green, and 3 and 4 keep
	                // the other drawable, matching the "/" labels set in onCreate.
	                if (s.equals("Comando Eseguito: Inserito Totale - Nessuna anomalia ")){
	                    Button myButton1 = (Button) findViewById(R.id.sector1);
	                    Button myButton2 = (Button) findViewById(R.id.sector2);
	                    Button myButton3 = (Button) findViewById(R.id.sector3);
	                    Button myButton4 = (Button) findViewById(R.id.sector4);
	                    if (MainActivity.mselectedOption){			        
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
	                // Exact match, trailing space included. Its characters at the four fixed
	                // indexes are letters too, so this block alone turns all four buttons back to
	                // the unset drawable.
	                if (s.equals("Comando Eseguito: Disinserito - Nessuna anomalia ")){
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
	                // A reply from the plant without the prefix is shown as text in a dialog.
	                // Prefixed replies appear only in the button colours.
	                if (!sub.equals("Comando Eseguito:")){
	                	 builder.setTitle(R.string.smsAnswer);	
	                	builder.setMessage(s);
	                	builder.setPositiveButton("OK", null);
	                	AlertDialog alert = builder.show();
	                	//show alert.
	                	TextView messageText = (TextView)alert.findViewById(android.R.id.message);
	                	messageText.setGravity(Gravity.CENTER);	
	                }
	                // Runs only for SMS from the plant number, so other messages keep going to
	                // lower-priority receivers. On an ordered broadcast this stops those receivers
	                // from getting the reply.
	                abortBroadcast();
	                // A matched reply hides the bar before the send timer does.
	                bar.setVisibility(View.GONE);
	        
	        }
	            
	    }
	        }
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsector);
		// The maximum priority lets this receiver run ahead of lower-priority ones, which
		// abortBroadcast needs in order to take effect. The registration lasts until Back,
		// menu_back or onDestroy.
		IntentFilter filter 	= new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority (Integer.MAX_VALUE);
	    registerReceiver(receiver, filter);
	    bar = (ProgressBar)findViewById(R.id.progressBar);
	    builder = new AlertDialog.Builder(this);
		
	    mSector1= (Button) findViewById(R.id.sector1);
        mSector2= (Button) findViewById(R.id.sector2);
        mSector3= (Button) findViewById(R.id.sector3);
        mSector4= (Button) findViewById(R.id.sector4);
        mSendActivate= (Button) findViewById(R.id.send_activate);
        mSendButton1= (Button) findViewById(R.id.send_button1);
        
        // All sectors start with the unset drawable until a reply repaints them.
        mSector1.setBackgroundResource(R.drawable.custom_btn_shakespeare);
        mSector2.setBackgroundResource(R.drawable.custom_btn_shakespeare);
        mSector3.setBackgroundResource(R.drawable.custom_btn_shakespeare);
        mSector4.setBackgroundResource(R.drawable.custom_btn_shakespeare);
        mSendActivate.setBackgroundResource(R.drawable.custom_btn_shakespeare);
        mSendButton1.setBackgroundResource(R.drawable.custom_btn_shakespeare);

        
        mCheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
        mCheckBox2 = (CheckBox) findViewById(R.id.checkBox2);
        mCheckBox3 = (CheckBox) findViewById(R.id.checkBox3);
        mCheckBox4 = (CheckBox) findViewById(R.id.checkBox4);
        
        // Disabled so that taps on them do nothing. Sector choice is made with the checkboxes.
        mSector1.setEnabled(false);
        mSector2.setEnabled(false);
        mSector3.setEnabled(false);
        mSector4.setEnabled(false);
       
        // With mselectedOption set, sectors 3 and 4 are shown as "/" and their checkboxes are
        // disabled, so only sectors 1 and 2 can be picked.
        if (MainActivity.mselectedOption){
        	mSector3.setText("/");
        	mSector4.setText("/");
       	 	mCheckBox3.setEnabled(false);
       	 	mCheckBox4.setEnabled(false);
       	 
       	 	     	 	
        }
        
        plantNumber 	= (Spinner) findViewById(R.id.plantNumber);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        R.array.plantN, R.layout.myspinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plantNumber.setAdapter(adapter);
        
        // Restores the plant position last stored by the selection listener.
        plantNumber.setSelection(MainActivity.status);
        
        plantNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// One editor is created with the listener and reused for every selection. Each
        	// selection is written with commit().
        	SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
        	@Override
    	    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        	
    			// Positions 0 to 2 map to phoneNumber1 to phoneNumber3. Any other position changes
    			// no number, but its status is still stored.
    			if (position ==0) {
    				plantNumber.setSelection(position);
    				editor.putString("phoneNumber", MainActivity.phoneNumber1);
    				MainActivity.phoneNumber = MainActivity.phoneNumber1;
    				}
    			else if (position ==1) {
    				plantNumber.setSelection(position);
    				editor.putString("phoneNumber", MainActivity.phoneNumber2);
    				MainActivity.phoneNumber = MainActivity.phoneNumber2;
    				}
    			else if (position ==2) {
    				plantNumber.setSelection(position);
    				editor.putString("phoneNumber", MainActivity.phoneNumber3);
    				MainActivity.phoneNumber = MainActivity.phoneNumber3;
    				}
    			// The position is saved to the preferences and to MainActivity.status.
    			// MainActivity.phoneNumber, set above, is the number both the senders and the
    			// receiver's filter use.
    			editor.putInt("status", position);
    			editor.commit();
    			MainActivity.status = position;
        	}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
        
        // Does nothing on change. The checkbox states are read only when the send button is
        // clicked.
        mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, 
                    boolean isChecked) {
            }
        });
	    mSendActivate.setOnClickListener(new View.OnClickListener() {
            // Set to MainActivity.smMessageText5 when the listener is created. It grows during one
            // click and is reset to that text at the end of the click.
            String sectorsms = MainActivity.smMessageText5;

            @Override
            public void onClick(View v) {
            	// If no box is checked, a toast is shown and no SMS is sent.
            	if (mCheckBox1.isChecked()==false && mCheckBox2.isChecked()==false&& mCheckBox3.isChecked()==false && 
            			mCheckBox4.isChecked()==false){
            		Toast.makeText(getApplicationContext(),
      		              R.string.noSelection, Toast.LENGTH_LONG).show();	
            	}
            	else{
            	// counter counts the checked sectors and sets the bar timeout. For example, boxes
            	// 1 and 3 give text5 + "1,3", counter 2, and a 6000 ms timeout.
            	int counter = 0;
            	if (mCheckBox1.isChecked()){
            		counter = counter +1;
            		sectorsms = sectorsms + "1";
            	}
            	if (mCheckBox2.isChecked()){
            		counter = counter +1;
            		// A comma goes before a digit only when an earlier box is checked. The list
            		// therefore never starts with a comma: boxes 2 and 4 alone give "2,4".
            		if (mCheckBox1.isChecked()){
            			sectorsms = sectorsms + ",2";
            		}else sectorsms = sectorsms + "2";
            	}
            	if (mCheckBox3.isChecked()){
            		counter = counter +1;
            		if (mCheckBox1.isChecked() || mCheckBox2.isChecked()){
            			sectorsms = sectorsms + ",3";
            		}else sectorsms = sectorsms + "3";
            	}
            	if (mCheckBox4.isChecked()){
            		counter = counter +1;
            		if (mCheckBox1.isChecked() || mCheckBox2.isChecked() || mCheckBox3.isChecked()){
            			sectorsms = sectorsms + ",4";
            		}else sectorsms = sectorsms + "4";
            	}
            	// The bar is hidden after 3000 ms per sector even if no reply arrives.
            	bar.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                    }
                }, 3000*counter);
                
            	// The number is read at click time, so the current spinner choice applies.
            	String phoneNo1 = MainActivity.phoneNumber;
                Log.e("Phone:", " " +MainActivity.phoneNumber);
            	  try {
            	      SmsManager smsManager = SmsManager.getDefault();
            	      // The sent and delivery intents are null, so there is no delivery report.
            	      // The "sent" toast only means this call did not throw.
            	      smsManager.sendTextMessage(phoneNo1, null,sectorsms, null, null);
            	      Toast.makeText(getApplicationContext(),
            	        R.string.sent_message, Toast.LENGTH_LONG).show();
            	      
            	} catch (Exception e) {
            	   	Toast.makeText(getApplicationContext(),
            		  R.string.sent_message_fail, Toast.LENGTH_LONG).show();
              	    e.printStackTrace();
            	}
            	  // Runs after both success and failure, so the next click builds from the base
            	  // text again.
            	  sectorsms = MainActivity.smMessageText5;
            	}
        	}
    	});

	    // Sends MainActivity.smMessageText1 as it is, with a fixed 3000 ms bar timeout.
	    mSendButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               	bar.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                    }
                }, 3000);
                
            	String phoneNo1 = MainActivity.phoneNumber;
            	String sms1 = MainActivity.smMessageText1;

                Log.e("Phone:", " " +MainActivity.phoneNumber);
                	  try {
                	      SmsManager smsManager = SmsManager.getDefault();
                	      smsManager.sendTextMessage(phoneNo1, null,sms1, null, null);
                	      Toast.makeText(getApplicationContext(),
                	        R.string.sent_message, Toast.LENGTH_LONG).show();
            
                	} catch (Exception e) {
                	   	Toast.makeText(getApplicationContext(),
                		  R.string.sent_message_fail, Toast.LENGTH_LONG).show();
                  	    e.printStackTrace();
                	}
            	
        	}
    	});
        
	}
	@Override
	protected void onPause() {
		super.onPause();
		// 900000 ms is 15 minutes. Each pause posts its own delayed finish(), which onResume
		// removes.
		finishHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
	        // Ends the activity after 15 minutes without a resume. onDestroy then drops the
	        // receiver.
	        finish();
        }}, 900000);
		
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
			// Back and menu_back have already unregistered the receiver. In that case this call
			// throws IllegalArgumentException, which is ignored.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
	}

}
