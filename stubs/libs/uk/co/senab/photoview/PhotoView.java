// Stand-in, in this project's stubs/, for PhotoView's zoomable ImageView as the app calls it,
// with the members the app uses (setSpecialType, b, setOnZoomTypeListener).
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/** ImageView that reports taps to a double-tap listener and toggles a 2x zoom. */
public class PhotoView extends ImageView {
    private final GestureDetector detector;
    private d.f zoomListener;
    private boolean zoomed;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    /** Shows {@code bitmap} in {@code view}, unzoomed (fit-center). */
    public void setSpecialType(PhotoView view, Bitmap bitmap) {
        view.zoomed = false;
        view.setScaleType(ScaleType.FIT_CENTER);
        view.setImageBitmap(bitmap);
    }

    public void setOnZoomTypeListener(d.f listener) {
        zoomListener = listener;
    }

    /** Taps on this view go to {@code listener} (single tap confirmed, double tap). */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        detector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    /**
     * Toggles the zoom of {@code view}: zoomed is the fit-center image scaled 2x about the
     * centre, unzoomed is fit-center. Tells the zoom listener and returns the new state.
     */
    public boolean b(PhotoView view) {
        view.zoomed = !view.zoomed;
        Drawable drawable = view.getDrawable();
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (!view.zoomed) {
            view.setScaleType(ScaleType.FIT_CENTER);
        } else if (drawable == null || w <= 0 || h <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            view.setScaleType(ScaleType.CENTER_CROP);
        } else {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrix.postScale(2f, 2f, w / 2f, h / 2f);
            view.setScaleType(ScaleType.MATRIX);
            view.setImageMatrix(matrix);
        }
        if (view.zoomListener != null) {
            view.zoomListener.a(view.zoomed);
        }
        return view.zoomed;
    }
}
