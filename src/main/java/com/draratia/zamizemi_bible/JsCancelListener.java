/*
 * Dialog button handler that cancels the held JavaScript result, so a page's confirm call returns
 * false.
 */
package com.draratia.zamizemi_bible;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsCancelListener implements DialogInterface.OnClickListener {
	public final JsResult result;
	public JsCancelListener(JsResult j) {
		this.result = j;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which_button) {
		result.cancel();
	}
}
