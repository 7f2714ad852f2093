/*
 * Groups an activity with a mutable Toast and a long timestamp field; it holds state only and has
 * no behavior of its own.
 */
package handlers;

import android.app.Activity;
import android.widget.Toast;

public final class BackPressTracker {
	public final Activity activity;
	public Toast toast;
	public long lastBackTime;
	public BackPressTracker(Activity activity) {
		this.activity = activity;
	}
}
