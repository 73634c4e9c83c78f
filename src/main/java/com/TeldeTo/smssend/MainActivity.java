/*
 * Main screen of an SMS sender. onCreate loads stored settings from the "VimacPreferences" file
 * into public static fields: phone numbers, user code, password, per-device options, device names
 * and command texts. It then wires three buttons and a language spinner, and requests SMS and
 * phone-state permissions if any is missing. One button opens SendActivity. Another shows a
 * password dialog whose answer, through onDialogPositiveClick, decides whether SettingActivity
 * opens. The third restarts this activity so a language picked in the spinner takes effect.
 */
package com.TeldeTo.smssend;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

/**
 * Implements the password dialog's listener, so the dialog reports its positive and negative
 * buttons back through onDialogPositiveClick and onDialogNegativeClick.
 */
public class MainActivity extends FragmentActivity implements passwordDialog.NoticeDialogListener {


	/**
	 * Per-device settings for three devices, filled in onCreate from the preferences with defaults
	 * 0 for the options and true for the types.
	 */
	public static int mselectedOption1;
	public static int mselectedOption2;
	public static int mselectedOption3;
	public static Boolean mtype1;
	public static Boolean mtype2;
	public static Boolean mtype3;
    /**
     * Device names; when none is stored they default to string resources resolved in the current
     * language.
     */
    public static String plant1;
    public static String plant2;
    public static String plant3;

	public static String swCentralVersion;
	/**
	 * Read in onCreate from the keys "sw1" to "sw3", each defaulting to "0".
	 */
	public static String swCentralVersion1;
	public static String swCentralVersion2;
	public static String swCentralVersion3;
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

	/**
	 * The user code defaults to "12345" and prefixes every default command text below; the
	 * password defaults to "00000" and gates SettingActivity.
	 */
	public static String smUserCode;
	public static String smpassword;
	public static String smPhoneNoEditText1;
	public static String smPhoneNoEditText2;
	public static String smPhoneNoEditText3;	
	public static String smPhoneNoEditText4;	
	public static String smPhoneNoEditText5;	
	public static String smPhoneNoEditText6;	
	public static int status;
	/**
	 * The numbered phone numbers are loaded from the keys "smPhoneNoEditText1" to
	 * "smPhoneNoEditText3", not from keys named after these fields, each defaulting to "+39".
	 */
	public static String phoneNumber;
	public static String phoneNumber1;
	public static String phoneNumber2;	
	public static String phoneNumber3;	
	
	/**
	 * Command texts: each is the stored value or, if absent, the user code plus a fixed suffix,
	 * e.g. user code "12345" gives the default "12345 ins tot".
	 */
	public static String smMessageText1;
	public static String smMessageText2;
	public static String smMessageText3;
	public static String smMessageText4;
	
	/**
	 * The numbered variants (51 to 54) end in a device number, while smMessageText5 defaults to
	 * the base text with a trailing space, e.g. "12345 ins ".
	 */
	public static String smMessageText51;
	public static String smMessageText52;
	public static String smMessageText53;
	public static String smMessageText54;
	public static String smMessageText5;	

	public static String smMessageText61;
	public static String smMessageText62;
	public static String smMessageText63;
	public static String smMessageText64;	
	public static String smMessageText65;
	public static String smMessageText66;
	public static String smMessageText67;
	public static String smMessageText68;
	public static String smMessageText6;

	public static String smMessageText71;
	public static String smMessageText72;
	public static String smMessageText73;
	public static String smMessageText74;
	public static String smMessageText7;
	
	/**
	 * Holds the three device names, copied in from plant1 to plant3 after they are loaded in
	 * onCreate.
	 */
	static String[] spinArray = { "","","" };	
	public static Boolean mselectedOption;
	/**
	 * Preferences handle assigned in onCreate; being static, it stays reachable from other classes
	 * after this screen is gone.
	 */
	public static SharedPreferences sharedPref;
	public static final String MY_PREF = "VimacPreferences";
	private final Handler mHandler = new Handler();

	MenuItem ItemSetting;	
	Button btnPlantManage;
	Button btnPlantAdd;
	Button btnLanguage;
	Spinner spLanguage;
	AlertDialog.Builder builder;
	 
	/**
	 * Created once in onCreate and reused on every tap of btnPlantAdd.
	 */
	private passwordDialog dialog;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Opens the help screen with a slide animation; menu_back instead just closes this screen.
		case R.id.menu_info:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, helpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			return true;
		case R.id.menu_back:
			finish();

			return true;
		default:
			return true;
		}
	}
	
	/**
	 * Returns false as soon as one permission is not granted. On API levels below 23, with a null
	 * context or a null array, it returns true without checking; an empty list also yields true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);		
				
		// The preferences must be opened first, because every field below reads from them.
		sharedPref = getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);		
        
		SharedPreferences.Editor editor = sharedPref.edit();
		builder = new AlertDialog.Builder(this);		  
        // Stored status, 0 when never saved.
        status = sharedPref.getInt("status", 0);
		
        phoneNumber1 = sharedPref.getString("smPhoneNoEditText1", "+39");
        phoneNumber2 = sharedPref.getString("smPhoneNoEditText2", "+39");
        phoneNumber3 = sharedPref.getString("smPhoneNoEditText3", "+39");
        phoneNumber = sharedPref.getString("phoneNumber", "+39");
        smUserCode = sharedPref.getString("smUserCode", "12345");  
        smpassword = sharedPref.getString("smpassword", "00000");  
        
        mselectedOption1 = sharedPref.getInt("mselectedOption1", 0);
        mselectedOption2 = sharedPref.getInt("mselectedOption2", 0);
        mselectedOption3 = sharedPref.getInt("mselectedOption3", 0);
        mselectedOption = sharedPref.getBoolean("mselectedOption", true);
          
        mtype1 = sharedPref.getBoolean("mtype1", true);
        mtype2 = sharedPref.getBoolean("mtype2", true);
        mtype3 = sharedPref.getBoolean("mtype3", true);
		swCentralVersion1 = sharedPref.getString("sw1", "0"); 
		swCentralVersion2 = sharedPref.getString("sw2", "0"); 
		swCentralVersion3 = sharedPref.getString("sw3", "0"); 

		// One dialog instance is created here and reused on every tap of btnPlantAdd.
		dialog = passwordDialog.newInstance(this);		
		
	    // smUserCode must already be loaded here, since these defaults concatenate it; read later
	    // it would still be null and give defaults such as "null ins tot".
	    smMessageText1 = sharedPref.getString("smMessageText1", smUserCode +" ins tot");
	    smMessageText2 = sharedPref.getString("smMessageText2", smUserCode +" disins");
	    smMessageText3 = sharedPref.getString("smMessageText3", smUserCode +" stato");
	    smMessageText4 = sharedPref.getString("smMessageText4", smUserCode +" credito");
	    
	    smMessageText5 = sharedPref.getString("smMessageText5", smUserCode +" ins ");
	    smMessageText51 = sharedPref.getString("smMessageText51", smUserCode +" ins 1");
	    smMessageText52 = sharedPref.getString("smMessageText52", smUserCode +" ins 2");
	    smMessageText53 = sharedPref.getString("smMessageText53", smUserCode +" ins 3");
	    smMessageText54 = sharedPref.getString("smMessageText54", smUserCode +" ins 4");
	    
	    smMessageText7 = sharedPref.getString("smMessageText7", smUserCode +" disins ");
	    smMessageText71 = sharedPref.getString("smMessageText71", smUserCode +" disins 1");
	    smMessageText72 = sharedPref.getString("smMessageText72", smUserCode +" disins 2");
	    smMessageText73 = sharedPref.getString("smMessageText73", smUserCode +" disins 3");
	    smMessageText74 = sharedPref.getString("smMessageText74", smUserCode +" disins 4");	    
	    
	    smMessageText6 = sharedPref.getString("smMessageText6", smUserCode +" uscita ");
	    smMessageText61 = sharedPref.getString("smMessageText61", smUserCode +" uscita 1 on");
	    smMessageText62 = sharedPref.getString("smMessageText62", smUserCode +" uscita 2 on");
	    smMessageText63 = sharedPref.getString("smMessageText63", smUserCode +" uscita 3 on");
	    smMessageText64 = sharedPref.getString("smMessageText64", smUserCode +" uscita 4 on");
	    smMessageText65 = sharedPref.getString("smMessageText65", smUserCode +" uscita 1 off");
	    smMessageText66 = sharedPref.getString("smMessageText66", smUserCode +" uscita 2 off");
	    smMessageText67 = sharedPref.getString("smMessageText67", smUserCode +" uscita 3 off");
	    smMessageText68 = sharedPref.getString("smMessageText68", smUserCode +" uscita 4 off");
	    
	    // getString resolves the default name with the locale active when onCreate runs, so after
	    // a language restart an unsaved name appears translated.
	    plant1 = sharedPref.getString("plant1", getString(R.string.device1));
		plant2 = sharedPref.getString("plant2",  getString(R.string.device2));
		plant3 = sharedPref.getString("plant3",  getString(R.string.device3));
 
	    editor.commit();			
	    
		// Copied only after plant1 to plant3 are loaded, so the array holds the current names.
		spinArray[0] = plant1;
		spinArray[1] = plant2;
		spinArray[2] = plant3;
		Log.e("array0", plant1);
		Log.e("array1", plant2);
		Log.e("array2", plant3);
		

		btnPlantManage = (Button) findViewById(R.id.plant_manage);
		btnPlantManage.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		
		// Opens the send screen with a fade transition and keeps this activity on the back stack.
		btnPlantManage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();

				intent.setClass(MainActivity.this, SendActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}
		});		
		
		btnPlantAdd = (Button) findViewById(R.id.plant_add); 
		btnPlantAdd.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		
		btnPlantAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {  			 			
				
				// The entered text comes back through onDialogPositiveClick.
				dialog.show(getSupportFragmentManager(), "passwordDialog"); 		
				}
		});	
				
        
    	spLanguage=(Spinner) findViewById(R.id.spLanguage);

    	// Spinner entries come from R.array.language; the code elsewhere treats positions 0, 1 and
    	// 2 as Italian, English and French, so the array order must match.
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
    	        this, R.array.language,R.layout.myspinner);
    	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    	spLanguage.setAdapter(adapter);
    	
    	// Only the language counts, so a default such as "en_US" selects English; any other
    	// language leaves the spinner at position 0. This mapping must agree with the position
    	// checks in onItemSelected.
    	Locale loc = new Locale(Locale.getDefault().getLanguage());
    	if(loc.equals(Locale.ENGLISH)){
    		spLanguage.setSelection(1);
    	}else if(loc.equals(Locale.ITALIAN)){
    		spLanguage.setSelection(0);    		
    	}else if(loc.equals(Locale.FRENCH)){
    		spLanguage.setSelection(2);    		
    	}
    			
        spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {       
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View v,
        			int position, long id) {
        	  	    
        		// A fresh Configuration carries only the chosen locale into updateConfiguration; a
        		// position other than 0 to 2 leaves its locale unset.
        		Configuration config = new Configuration();
        		
        		if(position == 0){
        		   Locale locale = Locale.ITALIAN;
        		   Locale.setDefault(locale);
        		   config.locale = locale;
        		}else if(position == 1){
        		   Locale locale = Locale.ENGLISH;
        		   Locale.setDefault(locale);
        		   config.locale = locale;
        		}else if(position == 2){
        		   Locale locale = Locale.FRENCH;
        		   Locale.setDefault(locale);
        		   config.locale = locale;
        		}

        		// Switches resource lookups to the new language, but views already inflated keep
        		// their text until the activity is recreated with btnLanguage.
        		getBaseContext().getResources().updateConfiguration(config, 
        		getBaseContext().getResources().getDisplayMetrics());
        		
        		// The choice goes to a separate "locale" file, not to MY_PREF.
        		SharedPreferences settings = getSharedPreferences("locale", Context.MODE_PRIVATE);
        		// Saves the position (0 Italian, 1 English, 2 French) under "Locale" with a
        		// synchronous commit.
        		settings.edit().putInt("Locale", position).commit();	
        		
        		
        		
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {

        	}
        });        
        
        btnLanguage=(Button) findViewById(R.id.btnLanguage);
        btnLanguage.setBackgroundResource(R.drawable.custom_btn_shakespeare);

        btnLanguage.setOnClickListener(new View.OnClickListener() {    	
        	public void onClick(View arg0) {
        		
        		// Reuses the launching intent. Finishing and restarting creates a new instance
        		// whose onCreate inflates the layout again with the updated locale.
        		Intent intent = getIntent();

        	    finish();
        	    startActivity(intent);
        	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        	}
        });        
        
       Log.e("Permission?", "XXX");
       int PERMISSION_ALL = 1;
       // All three permissions are checked together; if any one is missing, the whole set is
       // requested in one call tagged with request code 1.
       String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE};

       if(!hasPermissions(this , PERMISSIONS)){    	
    	  ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL); 
    	  Log.e("No permission", "XXX");
       }
       
       
	}

	@Override
	public void onStart() { 
	 super.onStart();
	 // Paired with activityStop in onStop, so analytics sees each visible period of this screen.
	 EasyTracker.getInstance(this).activityStart(this);  //Wire up the google analytics connection
	}

	@Override
	public void onStop() {
	 super.onStop();
	 EasyTracker.getInstance(this).activityStop(this);  //Wire up the google analytics connection
	}
		
		@Override
	    public void onDialogPositiveClick(String _pwd) {
				
			if(_pwd.equals(smpassword)){
		       Intent intent = new Intent();

		       intent.setClass(MainActivity.this, SettingActivity.class);
		       
		       startActivity(intent);
		       overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		       
		       // Finishing after starting SettingActivity removes this screen from the back stack,
		       // so Back does not return to it.
		       finish();
		}else{
				
			  // The shared builder is given its title, message and button again before each show,
			  // so every wrong entry shows the same error alert.
			  builder.setTitle(R.string.smsAnswer);
	          builder.setMessage(R.string.errorMessage);
	          builder.setPositiveButton("OK", null);

	          AlertDialog alert = builder.show();
	          // The message view exists only after show(), so it is looked up on the shown dialog
	          // to center its text.
	          TextView messageText = (TextView)alert.findViewById(android.R.id.message);
	          messageText.setGravity(Gravity.CENTER);
			}
					
		}


		@Override
	    public void onDialogNegativeClick() {
	        // User touched the dialog's negative button
	        
			 return;
	    }
	    
	
}
