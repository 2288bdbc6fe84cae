// Stand-in, in this project's stubs/, for Universal Image Loader's loading listener as the app
// calls it under the name com.b.a.b.f.c.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b;

/** Loading callbacks, all called on the main thread; override the ones you need. */
public class c {

    /** Loading of {@code imageUri} into {@code view} has started. */
    public void a(String imageUri, View view) {
    }

    /** Loading failed. */
    public void a(String imageUri, View view, b failReason) {
    }

    /** Loading finished; {@code loadedImage} is null for an empty uri. */
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
