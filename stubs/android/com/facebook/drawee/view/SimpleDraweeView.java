// Stand-in for Fresco's image view: shows a bundled drawable for a resource uri and loads any
// other uri in the background. Not Fresco's code; only what the forum screens call.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.d;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private d controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public d getController() {
        return controller;
    }

    public void setController(final d controller) {
        this.controller = controller;
        final Uri uri = controller.getUri();
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(uri.toString()).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> {
                    if (SimpleDraweeView.this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (Exception ex) {
                // the image stays as it was
            }
        }).start();
    }
}
