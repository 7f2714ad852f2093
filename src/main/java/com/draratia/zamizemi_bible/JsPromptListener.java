/*
 * Dialog button handler that answers a JavaScript prompt with whatever text the held EditText
 * contains when clicked, not when the listener was built.
 */
package com.draratia.zamizemi_bible;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class JsPromptListener implements DialogInterface.OnClickListener {
	public final JsPromptResult result;
	public final EditText editText;
	public JsPromptListener(JsPromptResult j, EditText k) {
		this.result = j;
		this.editText = k;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which_button) {
		result.confirm(editText.getText().toString());
	}

}
