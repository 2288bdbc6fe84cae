/*
 * Shows a single local image in a zoomable view with share, save-to-gallery and details actions.
 * onActivityCreated reads the image location from the arguments ("image_url", else "data_url") and
 * turns a file: URI into a plain path. It then asks the image loader to draw the image into the
 * PhotoView after a 200 ms delay. When loading completes, the listener attaches the tap and zoom
 * handlers: a single tap toggles the action bar and a double tap saves the zoom state. The save
 * action runs on a background executor and reports back with message 1, which handleMessage turns
 * into a toast.
 */
package com.leaf.fasttransfer.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.leaf.fasttransfer.base.BaseFragment;
import com.leaf.fasttransfer.base.LeafApplication;
import com.leaf.fasttransfer.task.TaskExecutor;
import com.leaf.fasttransfer.util.DisplayUtils;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.PrefKeys;
import com.leaf.fasttransfer.util.ShareUtil;
import com.leaf.fasttransfer.widget.dialog.FileInfoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import supershare.file.transfer.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.d;

public class ImageDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built in onActivityCreated. It caches on disk only, shows no placeholder, decodes to RGB_565
     * and clears the view before each load.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Holds a plain file path once onActivityCreated has stripped any file: prefix. Share, save
     * and details all read this value.
     */
    private String imageUrl;

    private ProgressBar progressBar;

    private PhotoView photoView;
    private LinearLayout downloadLayout;
    private LinearLayout shareLayout;
    private LinearLayout detailLayout;

    private LinearLayout operationLayout;

    /**
     * Opened once, in initViews, from the "easyclean" preferences file. The double-tap handler
     * skips saving while it is null.
     */
    private SharedPreferences prefs;
    // image zoom type, saved to preferences on double tap
    private boolean zoomType = false;

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener();
    private ZoomListener zoomListener = new ZoomListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_details, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Preferences and the saved zoom flag are loaded only the first time views are built. A
        // recreated view keeps the in-memory zoomType instead.
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("easyclean",
                    Context.MODE_PRIVATE);
            zoomType = prefs.getBoolean(PrefKeys.IMAGE_ZOOM_TYPE, false);
        }

        photoView = (PhotoView) rootView.findViewById(R.id.id_image);

        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);

        operationLayout = (LinearLayout) rootView.findViewById(R.id.operation_layout);

        downloadLayout = (LinearLayout) rootView.findViewById(R.id.operation_download);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.operation_share);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.operation_detail);

        downloadLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);

        Log.d(ImageDetailsFragment.class.getSimpleName(),
                "image zoomType : " + zoomType);

        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(ImageDetailsFragment.class.getSimpleName(),
                "start onActivityCreated:");
        super.onActivityCreated(savedInstanceState);
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops transparency. With memory
        // caching off, each display reloads from the disk cache or the source.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).build();

        Bundle arguments = getArguments();
        // Without arguments there is nothing to show, so the host activity is closed.
        if (arguments != null) {
            imageUrl = arguments.getString("image_url");
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = arguments.getString("data_url");
            }
            // The intent's data is a file: URI; share, save and details need the file's path.
            if (imageUrl != null && imageUrl.startsWith("file:")) {
                imageUrl = Uri.parse(imageUrl).getPath();
            }
            Log.d(ImageDetailsFragment.class.getSimpleName(),
                    "urlImage :" + imageUrl);

            if (!TextUtils.isEmpty(imageUrl)) {
                final String url = imageUrl.startsWith("file") ? imageUrl : "file://" + imageUrl;
                final int[] screenSize = DisplayUtils.getScreenSize();
                // The target size is the screen width and height, so the loader decodes the bitmap
                // toward screen dimensions rather than full resolution.
                final ImageSize imageSize = new ImageSize(screenSize[0], screenSize[1]);
                Log.d(ImageDetailsFragment.class.getSimpleName(),
                        "url:" + url);
                // The load starts 200 ms later on the view's message queue. The runnable captures
                // the final locals url and imageSize, so later changes to the imageUrl field do
                // not affect it.
                photoView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(url, new ImageViewAware(photoView),
                                displayOptions, imageSize, imageLoadingListener, null);
                    }
                }, 200);
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Registered on the PhotoView in onLoadingComplete. It copies each reported zoom flag into
     * zoomType but does not save it to preferences.
     */
    private class ZoomListener implements d.f {

        @Override
        public void a(boolean zoomed) {
            zoomType = zoomed;
            Log.d(ImageDetailsFragment.class.getSimpleName(), "OnZoom flag : " + zoomed);
        }

    }

    /**
     * Only onLoadingComplete adds behaviour. The start and failure callbacks just log and keep the
     * base class handling.
     */
    private class ImageLoadingListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            Log.d(ImageDetailsFragment.class.getSimpleName(),
                    "onLoadingStarted imageUri:" + imageUri);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                               FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            Log.d(ImageDetailsFragment.class.getSimpleName(),
                    "onLoadingFailed imageUri:" + imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
            Log.d(ImageDetailsFragment.class.getSimpleName(),
                    "onLoadingComplete imageUri:" + imageUri);

            // Handlers are attached only after a non-null bitmap arrives, so a failed load leaves
            // the view with no tap or zoom handling from this class.
            if (view instanceof PhotoView) {
                final PhotoView zoomView = (PhotoView) view;
                if (loadedImage != null && zoomView != null) {
                    zoomView.setSpecialType(zoomView, loadedImage);
                    zoomView.setOnZoomTypeListener(zoomListener);
                    zoomView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // A single tap flips the share/save/details bar between VISIBLE and
                            // GONE.
                            if (operationLayout != null) {
                                if (operationLayout.getVisibility() == View.VISIBLE) {
                                    operationLayout.setVisibility(View.GONE);
                                } else {
                                    operationLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // The value returned by zoomView.b is kept in zoomType and written to
                            // preferences with commit. commit writes synchronously on the UI
                            // thread.
                            zoomType = zoomView.b(zoomView);
                            if (prefs != null) {
                                Log.d(ImageDetailsFragment.class.getSimpleName(),
                                        "onDoubleTap image zoomType : " + zoomType);
                                prefs.edit()
                                        .putBoolean(PrefKeys.IMAGE_ZOOM_TYPE, zoomType)
                                        .commit();
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(ImageDetailsFragment.class.getSimpleName(),
                "urlImage :" + imageUrl);
        switch (v.getId()) {
            case R.id.operation_share:
                // Each action does nothing when imageUrl is empty, for example when the arguments
                // carried no URL.
                if (!TextUtils.isEmpty(imageUrl)) {
                    ShareUtil.shareFile(getActivity(), imageUrl);
                }
                break;

            case R.id.operation_download:
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The progress bar stays visible until handleMessage receives message 1 from
                    // the background task.
                    progressBar.setVisibility(View.VISIBLE);
                    TaskExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on an executor thread. Completion is signalled by posting
                            // message what=1 through the inherited handler, and handleMessage
                            // consumes it on the handler's thread.
                            FileUtils.addPicToGallery(LeafApplication.getInstance(), new File(imageUrl));
                            if (handler != null) {
                                handler.obtainMessage(1).sendToTarget();
                            }
                        }
                    });
                }
                break;

            case R.id.operation_detail:
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The details dialog takes a list of paths; here the list always holds just
                    // the current image path.
                    ArrayList<String> filePaths = new ArrayList<String>();
                    filePaths.add(imageUrl);
                    showDetails(getActivity(), filePaths);
                }
                break;
        }
    }

    public void showDetails(Context context, ArrayList<String> paths) {
        FileInfoDialog dialog = new FileInfoDialog(context, paths);
        dialog.show();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Returns if the fragment is detached, because getString and the toast need an attached
        // activity.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            // Message 1 marks the end of the save-to-gallery task started in onClick.
            case 1:
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(),
                        getString(R.string.update_to_gallery),
                        Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }
}
