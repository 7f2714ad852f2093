/*
 * Receives link lookup results for MainActivity and loads the resulting link into its main
 * WebView.
 */
package handlers;

import async.SuccessListener;

import com.draratia.zamizemi_bible.MainActivity;

import links.DeepLinks;

public final class DeepLinkListener implements SuccessListener<DeepLinks.LinkData> {
	public final MainActivity activity;
	public DeepLinkListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onSuccess(DeepLinks.LinkData data) {
		// A null result is ignored, leaving the current page loaded.
		if (data != null) {
			activity.mainWebView.loadUrl(data.getLink().toString());
		}
	}
}
