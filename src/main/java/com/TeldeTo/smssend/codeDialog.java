package com.TeldeTo.smssend;

/**
 * Asks for the user code, as passwordDialog asks for the password.
 */
public class codeDialog extends passwordDialog {

	public interface NoticeDialogListener extends passwordDialog.NoticeDialogListener {
	}

	public static codeDialog newInstance(NoticeDialogListener listener) {
		codeDialog dialog = new codeDialog();
		dialog.mListener = listener;
		dialog.mTitle = R.string.codeTitle;
		return dialog;
	}
}
