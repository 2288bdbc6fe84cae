/*
 * Shows the images of one MediaStore bucket in a grid of square thumbnails with checkboxes, and
 * posts each selection change over EventBus. The bucket id comes from the "bucket_id" argument in
 * onActivityCreated. A background thread then queries MediaStore, and parseCursor turns the rows
 * into ImageItems and closes the cursor. The list comes back through the handler as message 1 and
 * fills the adapter. A tap on a checkbox toggles its position in selectedPositions, posts a
 * FileEvent and redraws the grid, so getView shows the new state. onDestroy interrupts the thread
 * and drops pending handler messages, and onDetach clears Fragment's private child fragment
 * manager through a reflected field.
 */
package com.leaf.fasttransfer.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.fasttransfer.base.BaseFragment;
import com.leaf.fasttransfer.service.FileEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.util.DisplayUtils;
import com.leaf.fasttransfer.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import supershare.file.transfer.R;

/**
 * Image Bucket Fragment
 * <p>
 * 加载图片
 * </p>
 *
 */
public class ImagesBucketFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Reflected handle to the support Fragment's private mChildFragmentManager, or null when the
     * lookup failed; onDetach skips the reset in that case.
     */
    private static final Field childFragmentManagerField;

    private GridView gridView;
    private ImageAdapter imageAdapter;
    private Thread loadThread;
    private int bucketId;
    /**
     * Adapter positions whose checkbox is selected, compared as Integer objects; created in
     * onActivityCreated, read by getView and toggled by onClick.
     */
    private ArrayList<Integer> selectedPositions = null;

    static {
        // Resolved once when the class loads; a NoSuchFieldException is logged and leaves the
        // field null instead of failing class initialization.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);

        } catch (NoSuchFieldException e) {
            Log.e("ImagesBucketFragment", "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }

    public ImagesBucketFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_select_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.image_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each onActivityCreated starts an empty selection, so selections do not carry over to a
        // recreated view.
        selectedPositions = new ArrayList<Integer>();
        Bundle bundle = getArguments();
        // Without arguments no adapter is set and no load starts.
        if (bundle != null) {
            bucketId = bundle.getInt("bucket_id");
            initAdapter();
        }
    }

    private void initAdapter() {
        // The adapter is set on the grid before loadImages runs, because message 1 hands the
        // loaded list to this adapter.
        this.imageAdapter = new ImageAdapter(getActivity());
        gridView.setAdapter(imageAdapter);
        loadImages();
    }

    private void loadImages() {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // bucketId is an int, so it is concatenated straight into the selection; for
                // example 42 gives "bucket_id = 42".
                String where = ImageColumns.BUCKET_ID + " = " + bucketId;
                // The fragment may have left its activity before this thread ran.
                Context context = getActivity();
                if (context == null) {
                    return;
                }
                // All columns are requested and rows come newest-modified first, which is the
                // order the grid shows them in.
                Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, null, where, null, Images.Media.DATE_MODIFIED + " DESC");
                // Only a cursor with rows produces a message, and parseCursor closes it; an empty
                // cursor is closed here and the grid stays empty.
                if (cursor != null && cursor.getCount() > 0) {
                    List<ImageItem> data = parseCursor(cursor);
                    Message msg = handler.obtainMessage();
                    msg.obj = data;
                    // 1: images loaded
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        });
        // The thread reference is kept so that onDestroy can interrupt it.
        loadThread.start();
    }

    /**
     * Parses the image rows of the cursor and closes it.
     *
     * @param cursor
     * @return
     */
    public List<ImageItem> parseCursor(Cursor cursor) {
        // A null or empty cursor gives an empty list and is left open; the loop runs only after
        // moveToFirst on a cursor that has rows.
        final List<ImageItem> data = new ArrayList<ImageItem>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                ImageItem item = new ImageItem();

                // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent,
                // which ends the load thread.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.TITLE));

                item.path = path;
                item.name = name;

                // Rows whose file fails FileUtils.isNonEmptyFile are dropped, so the list can be
                // shorter than the cursor, or empty.
                if (FileUtils.isNonEmptyFile(path)) {
                    data.add(item);
                }

            } while (cursor.moveToNext());
            // The cursor is closed only after the last row, so callers must not use it afterwards.
            cursor.close();
        }

        return data;
    }

    /**
     * Gridview Adapter
     *
     */
    private class ImageAdapter extends BaseAdapter {

        private Context context;

        /**
         * Null until setItems runs; getCount and getItem treat null as an empty list.
         */
        private List<ImageItem> items;

        private int itemWidth;
        private int itemHeight;

        public ImageAdapter(Context context) {
            this.context = context;

            // A thumbnail is a third of the screen width after one margin dimension is subtracted,
            // using integer division. For example, a 1080 px screen with a 30 px margin gives
            // (1080 - 30) / 3 = 350 px. The height is set equal to the width, so cells are square.
            itemWidth = (DisplayUtils.getScreenSize()[0] - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_distance)) / 3;
            itemHeight = itemWidth;
        }

        /**
         * notifyDataSetChanged makes the grid redraw with the new list.
         */
        public void setItems(List<ImageItem> items) {
            this.items = items;

            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null past the end or before items are set; onClick relies on this to ignore
            // such taps.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when the grid offers none to reuse; a reused view
            // carries its holder in the tag and already has its listener and size.
            final ImageViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.image_list_item, null);

                holder = new ImageViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
                holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                // The fragment itself handles checkbox clicks, and reads the position it needs
                // from the checkbox tag set below.
                holder.checkBox.setOnClickListener(ImagesBucketFragment.this);

                ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                holder.thumbnail.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            final ImageItem item = items.get(position);
            // The tag is rewritten on every bind because a recycled view may have shown a
            // different position.
            holder.checkBox.setTag(position);
            // The selection state is set in both branches, so a recycled view does not keep the
            // previous row's state.
            if (selectedPositions.contains(position)) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
            holder.fileName.setText(item.name);

            if (!TextUtils.isEmpty(item.path)) {
                ImageLoader.getInstance().displayImage("file://" + item.path, holder.thumbnail, createDisplayOptions());
            }

            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                FileEvent fileEvent = new FileEvent();

                // The tag is the Integer position that getView stored.
                Integer position = (Integer) v.getTag();
                ImageItem imageItem = (ImageItem) imageAdapter.getItem(position);
                if (imageItem != null) {
                    // A selected position is removed and the event carries selected=false;
                    // otherwise the position is added and the event carries selected=true.
                    if (selectedPositions.contains(position)) {
                        // position is an Integer, so this is remove(Object). remove(int) would
                        // delete by index instead.
                        selectedPositions.remove(position);
                        fileEvent.selected = false;
                    } else {
                        selectedPositions.add(position);
                        fileEvent.selected = true;
                    }

                    FileItem fileItem = new FileItem();
                    // The type is always 0 for items sent from this fragment.
                    fileItem.type = 0;
                    fileItem.id = imageItem.id;
                    fileItem.path = imageItem.path;
                    fileEvent.fileItem = fileItem;
                    // id keeps its default when the path is null.
                    if (fileItem.path != null) {
                        fileEvent.id = fileItem.path.hashCode();
                    }

                    // Posted on the default EventBus so every registered subscriber sees the
                    // change; the redraw after it updates the checkbox.
                    EventBus.getDefault().post(fileEvent);
                    imageAdapter.notifyDataSetChanged();
                }

                break;
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                List<ImageItem> data = (List<ImageItem>) msg.obj;
                // A null or empty list leaves the adapter as it was.
                if (data != null && data.size() > 0) {
                    imageAdapter.setItems(data);
                }
                break;
            // Message 2 runs the MediaStore query again on a new thread.
            case 2:
                loadImages();
                break;
        }
    }

    /**
     * Holder
     *
     */
    static class ImageViewHolder {
        ImageView thumbnail;
        ImageView checkBox;
        TextView fileName;
    }

    private DisplayImageOptions createDisplayOptions() {
        // RGB_565 uses two bytes per pixel instead of four. resetViewBeforeLoading clears a
        // recycled thumbnail before the new image arrives. Results are cached in memory and on
        // disk, and EXIF orientation is not applied. A new options object is built on each getView
        // call.
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The reference is cleared after the interrupt, so any later load creates a new thread.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }

        if (handler != null) {
            // Removing all callbacks and messages drops a pending message 1, so the adapter is not
            // filled after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the private child fragment manager of the support fragment on detach
        if (childFragmentManagerField != null) {
            try {
                // Sets the field to null on this instance; exceptions such as
                // IllegalAccessException are logged and ignored.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e("ImagesBucketFragment", "Error setting mChildFragmentManager field", e);
            }
        }
    }

}
