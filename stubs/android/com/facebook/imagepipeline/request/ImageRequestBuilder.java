// Stand-in for Fresco's image request builder: a request here is just the image's uri. Not
// Fresco's code; only what the forum screens call.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /** Builds the request. */
    public Uri a() {
        return uri;
    }
}
