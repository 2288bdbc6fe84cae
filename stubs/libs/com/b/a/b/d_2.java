// Stand-in, in this project's stubs/, for Universal Image Loader's loader as the app calls it
// under the name com.b.a.b.d_2.
package com.b.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.a.e;
import com.b.a.b.f.c;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local ({@code file://}) images and video frames into ImageViews on a small thread pool,
 * with a memory cache. Call only from the main thread.
 */
public class d_2 {
    private static d_2 instance;

    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The uri each view currently wants; touched on the main thread only. */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8,
                    Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** The single loader instance. */
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** Shows {@code uri} in {@code view}, sized to the view. */
    public void a(String uri, ImageView view, c_2 options) {
        a(uri, view, options, null, null, null);
    }

    /**
     * Shows {@code uri} in {@code view}.
     *
     * @param listener         callbacks, may be null
     * @param progressListener unused progress listener; the loader never reports progress
     * @param targetSize       size to decode for, or null to use the view's (or screen's) size
     */
    public void a(final String uri, final ImageView view, c_2 options, final c listener,
            Object progressListener, e targetSize) {
        final c_2 opts = options != null ? options : new c_2.a_2().a();
        if (uri == null || uri.length() == 0) {
            wanted.put(view, "");
            setImage(view, opts.emptyRes);
            if (listener != null) {
                listener.a(uri, view);
                listener.a(uri, view, (Bitmap) null);
            }
            return;
        }
        wanted.put(view, uri);
        final int[] size = targetSize(view, targetSize);
        final String key = uri + "_" + size[0] + "x" + size[1];
        Bitmap cached = cache.get(key);
        if (cached == null && opts.resetBeforeLoading) {
            setImage(view, opts.loadingRes);
        }
        if (listener != null) {
            listener.a(uri, view);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            if (listener != null) {
                listener.a(uri, view, cached);
            }
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                b reason = null;
                try {
                    bitmap = load(uri, size[0], size[1], opts);
                    if (bitmap == null) {
                        reason = new b("Cannot decode " + uri, null);
                    } else if (opts.cacheInMemory) {
                        cache.put(key, bitmap);
                    }
                } catch (Throwable t) {
                    reason = new b("Cannot load " + uri, t);
                }
                deliver(uri, view, opts, listener, bitmap, reason);
            }
        });
    }

    private void deliver(final String uri, final ImageView view, final c_2 opts,
            final c listener, final Bitmap bitmap, final b reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!uri.equals(wanted.get(view))) {
                    return; // the view has since asked for another image
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.a(uri, view, bitmap);
                    }
                } else {
                    if (opts.failRes != 0) {
                        view.setImageResource(opts.failRes);
                    }
                    if (listener != null) {
                        listener.a(uri, view, reason);
                    }
                }
            }
        });
    }

    private static void setImage(ImageView view, int resId) {
        if (resId != 0) {
            view.setImageResource(resId);
        } else {
            view.setImageDrawable(null);
        }
    }

    /** Target size: the given one, else the view's size or layout size, else the screen's. */
    private static int[] targetSize(ImageView view, e size) {
        if (size != null && size.width > 0 && size.height > 0) {
            return new int[] {size.width, size.height};
        }
        int w = view.getWidth();
        int h = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (w <= 0 && lp != null) {
            w = lp.width;
        }
        if (h <= 0 && lp != null) {
            h = lp.height;
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return new int[] {w > 0 ? w : dm.widthPixels, h > 0 ? h : dm.heightPixels};
    }

    /** Decodes a file:// uri (image, else a video frame); null if it cannot be decoded. */
    private static Bitmap load(String uri, int width, int height, c_2 opts) throws Exception {
        if (!uri.startsWith("file://")) {
            return null;
        }
        String path = uri.substring("file://".length());
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }
        int rotation = opts.considerExif && "image/jpeg".equals(o.outMimeType)
                ? exifRotation(path) : 0;
        if (rotation == 90 || rotation == 270) {
            int t = width;
            width = height;
            height = t;
        }
        int sample = 1;
        while (!opts.fullSize && o.outWidth / (sample * 2) >= width
                && o.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        o.inPreferredConfig = opts.config;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap != null && rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception ex) {
            return 0;
        }
    }
}
