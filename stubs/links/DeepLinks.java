// Stand-in for the deep-link service, which can't be had here. The link is the intent's data URI, or
// the URI in its "link" query parameter; no data gives no link, and an opaque URI fails.
package links;

import android.content.Intent;
import android.net.Uri;

import async.Operation;
import async.Operations;

public final class DeepLinks {

    public Operation<LinkData> getLink(Intent intent) {
        return Operations.call(Runnable::run, () -> {
            Uri data = intent.getData();
            if (data == null) {
                return null;
            }
            if (data.isOpaque()) {
                throw new IllegalArgumentException("not a link: " + data);
            }
            String link = data.getQueryParameter("link");
            return new LinkData(link != null ? Uri.parse(link) : data);
        });
    }

    public static final class LinkData {

        private final Uri link;

        LinkData(Uri link) {
            this.link = link;
        }

        public Uri getLink() {
            return link;
        }
    }
}
