/*
 * Logs any reported failure as a warning with its exception, under the tag FailureListener.
 */
package errors;

import android.util.Log;

import async.ErrorListener;

public final class FailureListener implements ErrorListener {
	@Override
	public final void onFailure(Exception e) {
		Log.w("FailureListener", "getLink failed", e);
	}
}
