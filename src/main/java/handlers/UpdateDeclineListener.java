/*
 * Click handler for declining an update: it only dismisses the dialog and starts nothing.
 */
package handlers;

import android.content.DialogInterface;

import com.draratia.zamizemi_bible.MainActivity;

public final class UpdateDeclineListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public UpdateDeclineListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which_button) {
		dialog.dismiss();
	}
}
