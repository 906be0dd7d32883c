/*
 * Builds and shows a one-button warning dialog in the stored context each time showErrorDialog is
 * called.
 */
package za.co.bravilia.dialog;

import android.app.AlertDialog;
import android.content.Context;

import za.co.bravilia.R;

/**
 * A warning dialog with a title, a message and an OK button that closes it.
 */
public class ErrorAlertDialog {

	private Context context;

	public ErrorAlertDialog(Context context) {
		this.context = context;
	}

	public void showErrorDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_warning);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener: Android dismisses the dialog on OK and no further code runs.
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
}
