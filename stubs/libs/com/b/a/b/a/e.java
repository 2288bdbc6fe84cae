// Stand-in, in this project's stubs/, for Universal Image Loader's target size as the app calls
// it under the name com.b.a.b.a.e.
package com.b.a.b.a;

/** Target size, in pixels, that a decoded image should roughly fit. */
public class e {
    public final int width;
    public final int height;

    public e(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
