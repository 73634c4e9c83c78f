package com.TeldeTo.smssend;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: a short text on settings and plant control.
 */
public class helpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
