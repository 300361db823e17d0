// Stand-in for Fresco's uri helper (the shrunk build's name). Not Fresco's code; only what the
// forum screens call.
package com.facebook.common.util;

import android.net.Uri;

public class e {
    /** The uri of a bundled drawable, which SimpleDraweeView shows without loading. */
    public static Uri a(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }
}
