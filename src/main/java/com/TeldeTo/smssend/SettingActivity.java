/*
 * Shows an editable settings screen for three phone numbers, a user code, a password, three plant
 * names, three sw codes and three two-choice radio groups. Each field is prefilled from
 * MainActivity's shared preferences, and the radio groups from its static selection fields.
 * Pressing Save reads every widget, writes the values to those preferences with a synchronous
 * commit, copies the same values into MainActivity's static fields, shows a confirmation toast and
 * returns to MainActivity. The menu's back item and the hardware back key also return to
 * MainActivity, but without saving. MainActivity.sharedPref must already be set before onCreate
 * runs, because it is dereferenced without a check.
 */
package com.TeldeTo.smssend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class SettingActivity extends Activity{
/**
 * These widget references are filled in onCreate, and the Save handler reads their text only when
 * clicked, so on-screen edits are persisted only by Save.
 */
EditText mPhoneNoEditText1,mPhoneNoEditText2,mPhoneNoEditText3,mMessageText1,mMessageText2,
         mMessageText3,mMessageText4,mMessageText5,usercode,password,mplant1,mplant2,mplant3,
         swCodeMain1,swCodeMain2,swCodeMain3,
         mMessageText6,mPhoneNoEditText4,mPhoneNoEditText5,mPhoneNoEditText6;

private RadioButton radio0, radio1, radio2, radio3, radio4, radio5;
private RadioGroup  mRadioGroup1, mRadioGroup2, mRadioGroup3;
Button Save;
/**
 * These hold the checked button view ids (not indices) captured at Save, and they are stored as-is
 * under the mselectedOption keys.
 */
int selectedOption1, selectedOption2,selectedOption3; 

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu, menu);
    // Returning true makes the inflated menu visible.
    return true;
}
@Override
// Capturo il menu cazzo!!
public boolean onOptionsItemSelected(MenuItem item) {
	// Only two item ids switch screens, and any other id skips the switch yet still returns true,
	// marking the selection consumed.
	switch (item.getItemId()) {
	case R.id.menu_info:

		Intent intent = new Intent();
		// Opens the help screen on top of this one, and since this activity is not finished, going
		// back returns here.
		intent.setClass(SettingActivity.this, helpActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
		
		break;
  case R.id.menu_back:
		
		Intent intent2 = new Intent();
		intent2.setClass(SettingActivity.this, MainActivity.class);
		startActivity(intent2);
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		// Finishing after launching MainActivity removes the settings screen from the stack, so
		// unsaved edits are discarded.
		finish();
		
		break;		
	}
	return true; 
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key mirrors the menu back item by relaunching MainActivity and finishing without
	// saving, and the event is still passed to the superclass afterwards.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		finish();
	}
	return super.onKeyDown(keyCode, event);
}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mPhoneNoEditText1 = (EditText) this.findViewById(R.id.phone_no_edit_text1);
		// Each field shows the stored value, or a literal default such as "+39" for phone numbers
		// when that key has never been saved.
		mPhoneNoEditText1.setText(MainActivity.sharedPref.getString(
		"smPhoneNoEditText1", "+39"));
        mPhoneNoEditText2 = (EditText) this.findViewById(R.id.phone_no_edit_text2);
		mPhoneNoEditText2.setText(MainActivity.sharedPref.getString(
		"smPhoneNoEditText2", "+39"));
		mPhoneNoEditText3 = (EditText) this.findViewById(R.id.phone_no_edit_text3);
		mPhoneNoEditText3.setText(MainActivity.sharedPref.getString(
		"smPhoneNoEditText3", "+39"));
		usercode=(EditText) this.findViewById(R.id.code_no_edit_text);
		usercode.setText(MainActivity.sharedPref.getString("smUserCode","12345"));
		password=(EditText) this.findViewById(R.id.password_no_edit_text);
		password.setText(MainActivity.sharedPref.getString("smpassword","00000"));
		
		mplant1=(EditText) this.findViewById(R.id.plant1);
		mplant2=(EditText) this.findViewById(R.id.plant2);
		mplant3=(EditText) this.findViewById(R.id.plant3);
		
		// Plant name defaults come from string resources rather than literals, so they follow the
		// app's localized strings.
		mplant1.setText(MainActivity.sharedPref.getString("plant1", getString(R.string.device1)));
		mplant2.setText(MainActivity.sharedPref.getString("plant2",getString(R.string.device2)));
		mplant3.setText(MainActivity.sharedPref.getString("plant3",getString(R.string.device3)));
		
		swCodeMain1=(EditText) this.findViewById(R.id.swCode1);
		swCodeMain2=(EditText) this.findViewById(R.id.swCode2);
		swCodeMain3=(EditText) this.findViewById(R.id.swCode3);
		swCodeMain1.setText(MainActivity.sharedPref.getString("sw1","0"));
		swCodeMain2.setText(MainActivity.sharedPref.getString("sw2","0"));
		swCodeMain3.setText(MainActivity.sharedPref.getString("sw3","0"));

		mRadioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
		mRadioGroup2 = (RadioGroup)findViewById(R.id.radioGroup2);
		mRadioGroup3 = (RadioGroup)findViewById(R.id.radioGroup3);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2=(RadioButton) findViewById(R.id.radio2);
		radio3=(RadioButton) findViewById(R.id.radio3);
		radio4=(RadioButton) findViewById(R.id.radio4);
		radio5=(RadioButton)findViewById(R.id.radio5);
	    
		// Selections are restored from MainActivity's static fields, not read from preferences
		// here. Each line checks one button and unchecks its partner when the stored id matches.
		// For example, mselectedOption2 == R.id.radio3 checks radio3 and unchecks radio2. If a
		// stored id matches neither button of its group, no line runs and the group keeps its
		// layout default.
		if (MainActivity.mselectedOption1==R.id.radio0){radio0.setChecked(true);radio1.setChecked(false);};
		if (MainActivity.mselectedOption1==R.id.radio1){radio0.setChecked(false);radio1.setChecked(true);};
		if (MainActivity.mselectedOption2==R.id.radio2){radio2.setChecked(true);radio3.setChecked(false);};
		if (MainActivity.mselectedOption2==R.id.radio3){radio3.setChecked(true);radio2.setChecked(false);};	
		if (MainActivity.mselectedOption3==R.id.radio4){radio4.setChecked(true);radio5.setChecked(false);};
		if (MainActivity.mselectedOption3==R.id.radio5){radio4.setChecked(false);radio5.setChecked(true);};

		Save = (Button)findViewById(R.id.btnSave);
		Save.setBackgroundResource(R.drawable.custom_btn_shakespeare);
		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getCheckedRadioButtonId returns -1 when no button in the group is checked, and
				// that value is saved like any other.
				selectedOption1 = mRadioGroup1.getCheckedRadioButtonId();
				selectedOption2 = mRadioGroup2.getCheckedRadioButtonId();
				selectedOption3 = mRadioGroup3.getCheckedRadioButtonId();
				
				// All keys go through one editor, and commit() writes synchronously before the
				// static fields are updated. After this handler, the preferences and
				// MainActivity's in-memory copies therefore hold the same values.
				SharedPreferences.Editor editor = MainActivity.sharedPref.edit();
				editor.putString("smPhoneNoEditText1", mPhoneNoEditText1.getText().toString());
				editor.putString("smPhoneNoEditText2", mPhoneNoEditText2.getText().toString());
				editor.putString("smPhoneNoEditText3", mPhoneNoEditText3.getText().toString());

				editor.putString("smUserCode", usercode.getText().toString());
				editor.putString("smpassword", password.getText().toString());

				editor.putString("plant1", mplant1.getText().toString());
				editor.putString("plant2", mplant2.getText().toString());
				editor.putString("plant3", mplant3.getText().toString());
				
				editor.putInt("mselectedOption1", selectedOption1);
				editor.putInt("mselectedOption2", selectedOption2);
				editor.putInt("mselectedOption3", selectedOption3);
				
				editor.putString("sw1", swCodeMain1.getText().toString());
				editor.putString("sw2", swCodeMain2.getText().toString());
				editor.putString("sw3", swCodeMain3.getText().toString());
				editor.commit();
				
				// The chained assignment gives both static phone fields for each slot the same
				// text.
				MainActivity.smPhoneNoEditText1=MainActivity.phoneNumber1 = mPhoneNoEditText1.getText().toString();
				MainActivity.smPhoneNoEditText2=MainActivity.phoneNumber2 = mPhoneNoEditText2.getText().toString();
				MainActivity.smPhoneNoEditText3=MainActivity.phoneNumber3 = mPhoneNoEditText3.getText().toString();
				
				MainActivity.smUserCode=usercode.getText().toString();
				MainActivity.smpassword=password.getText().toString();

				// Updating the static selections here is what lets the next onCreate restore these
				// choices without rereading preferences.
				MainActivity.mselectedOption1=selectedOption1;
				MainActivity.mselectedOption2=selectedOption2;
				MainActivity.mselectedOption3=selectedOption3;

				MainActivity.plant1=mplant1.getText().toString();
				MainActivity.plant2=mplant2.getText().toString();
				MainActivity.plant3=mplant3.getText().toString();
				
				MainActivity.swCentralVersion1=swCodeMain1.getText().toString();
				MainActivity.swCentralVersion2=swCodeMain2.getText().toString();
				MainActivity.swCentralVersion3=swCodeMain3.getText().toString();

				

				Toast.makeText(getBaseContext(),R.string.settingssaved, Toast.LENGTH_LONG).show();
				
				
				// Returns to a fresh MainActivity and finishes this one, the same way the two back
				// paths do.
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
				finish();
				}
		});
}
	
}
