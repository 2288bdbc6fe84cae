// Stand-in, in this project's stubs/, for PhotoView as the app calls it: d only holds the zoom
// listener f that the app implements.
package uk.co.senab.photoview;

/** Holds the zoom listener interface of {@link PhotoView}. */
public interface d {

    /** Told the zoom state after each toggle. */
    interface f {
        void a(boolean zoomed);
    }
}
