/*
 * Shows a one-field alert dialog with masked input and reports the result to the listener stored
 * by newInstance. OK passes the typed text, which may be empty, to onDialogPositiveClick, and the
 * cancel button calls onDialogNegativeClick. The listener field must be set before the dialog is
 * built, because both button handlers call it directly. codeDialog reuses this whole flow and
 * changes only mTitle.
 */
package com.TeldeTo.smssend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the settings password and hands the typed text to the listener given to newInstance;
 * cancel calls onDialogNegativeClick.
 */
public class passwordDialog extends DialogFragment {

	public interface NoticeDialogListener {
		public void onDialogPositiveClick(String _pwd);
		public void onDialogNegativeClick();
	}

	NoticeDialogListener mListener;
	/**
	 * String resource for the dialog title; a subclass's factory overwrites it before the dialog
	 * is shown.
	 */
	int mTitle = R.string.passwordTitle;

	public static passwordDialog newInstance(NoticeDialogListener listener) {
		passwordDialog dialog = new passwordDialog();
		dialog.mListener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return new AlertDialog.Builder(getActivity())
				.setTitle(mTitle)
				.setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						mListener.onDialogPositiveClick(input.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						mListener.onDialogNegativeClick();
					}
				})
				.create();
	}
}
