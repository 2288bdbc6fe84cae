// Stand-in, in this project's stubs/, for PhotoView's listener holder as the app calls it
// (obfuscated uk.co.senab.photoview.d = PhotoViewAttacher; only the zoom listener f is kept).
package uk.co.senab.photoview;

/** Holds the zoom listener interface of {@link PhotoView}. */
public interface d {

    /** Told the zoom state after each toggle. */
    interface f {
        void a(boolean zoomed);
    }
}
