// Stand-in for Fresco's controller builder (the shrunk build's name). What it builds is itself:
// a controller that tells SimpleDraweeView which uri to show. Not Fresco's code; only what the
// forum screens call.
package com.facebook.drawee.a.a;

import android.net.Uri;

public class d extends com.facebook.drawee.c.b_2 {
    private Uri uri;

    /** Sets the image request. */
    public d a(Uri request) {
        uri = request;
        return this;
    }

    /** Sets the controller this one replaces; nothing is reused from it here. */
    public d a(d oldController) {
        return this;
    }

    /** Builds the controller. */
    public d c() {
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}
