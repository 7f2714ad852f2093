package com.draratia.zamizemi_bible;

import android.content.DialogInterface;

import com.karumi.dexter.PermissionToken;

/**
 * Dialog button handler that closes the rationale dialog, then tells the held Dexter token to
 * cancel the pending permission request.
 */
public final class PermissionCancelListener implements DialogInterface.OnClickListener {
	public final PermissionToken token;
	public PermissionCancelListener(PermissionToken j) {
		this.token = j;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which_button) {
		dialog.dismiss();
		token.cancelPermissionRequest();
	}
}
