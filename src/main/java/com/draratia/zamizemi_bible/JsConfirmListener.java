/*
 * Dialog button handler that confirms the held JavaScript result, so a page's confirm call returns
 * true.
 */
package com.draratia.zamizemi_bible;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsConfirmListener implements DialogInterface.OnClickListener {
	public final JsResult result;
	public JsConfirmListener(JsResult j) {
		this.result = j;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which_button) {
		result.confirm();
	}
}
