/*
 * Click handler for accepting an update: it opens the app's store listing through an ACTION_VIEW
 * intent.
 */
package handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.draratia.zamizemi_bible.MainActivity;

public final class UpdateAcceptListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public UpdateAcceptListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which_button) {
		// The market URI uses the activity's own package name as its id, so the listing always
		// matches the running app.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
