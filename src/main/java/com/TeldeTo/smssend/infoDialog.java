package com.TeldeTo.smssend;

/**
 * Holds the callbacks that SendActivity implements for an information dialog.
 */
public class infoDialog {

	public interface NoticeDialogListener {
		public void onInfoDialogPositiveClick(String info);
		public void onInfoDialogNegativeClick();
	}
}
