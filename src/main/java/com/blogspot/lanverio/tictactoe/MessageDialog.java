/*
 * Builds an alert dialog that shows the given message with a single OK button.
 */
package com.blogspot.lanverio.tictactoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class MessageDialog {
	// Creates an alert dialog.
	public static Dialog create(Activity activity, String message) {
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setNeutralButton(
						android.R.string.ok,
						null)
				.create();
	}
}
