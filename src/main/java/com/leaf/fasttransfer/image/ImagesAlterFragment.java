/*
 * Combines a bucket scan with an in-place image grid. LoadThread reads the external image media
 * store, keeps rows whose files pass FileUtils.isNonEmptyFile, groups them by bucket id and sends
 * one ImageBucket per group to bucketAdapter. Tapping a bucket records selectedBucketId, installs
 * a fresh ImageAdapter and runs a bucket-filtered query on TaskExecutor. That query's result comes
 * back tagged with the id, so only the latest tap fills the grid. Checkbox taps toggle grid
 * positions in selectedPositions, which is cleared on every bucket change. The back-press listener
 * is registered with ImageConfig in onActivityCreated and removed in onDestroyView.
 */
package com.leaf.fasttransfer.image;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.fasttransfer.base.BaseFragment;
import com.leaf.fasttransfer.task.TaskExecutor;
import com.leaf.fasttransfer.util.DisplayUtils;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.FormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import supershare.file.transfer.R;

/**
 * Shows the bucket list and an image grid in one layout. Tapping a bucket makes gridLayout visible
 * and loads that bucket's images; back hides the grid again. Results arrive through handler
 * and handleMessage, both inherited from BaseFragment: message 1 delivers the buckets, message 2
 * delivers the images of one bucket.
 */
public class ImagesAlterFragment extends BaseFragment implements View.OnClickListener {

    private GridView imageGrid;
    /**
     * Its visibility is the state that handleBackPressed and showBucket test.
     */
    private LinearLayout gridLayout;

    private ListView        bucketList;
    private BucketAdapter   bucketAdapter;
    /**
     * Holds the list from the latest scan; message 1 hands this same object to bucketAdapter.
     */
    private List<ImageBucket> buckets;
    /**
     * Filled by queryImages in query order, newest first, and replaced before each scan.
     */
    private Map<Integer, List<ImageItem>> imagesByBucket; //<bucketId> List<ImageItem>
    private List<String>            bucketNames;// bucket display name;
    /**
     * True only from onActivityCreated to the first onResume, so that resume does not start the
     * scan begun at creation a second time; later resumes rescan.
     */
    private boolean 			    	loaded = false;

    /**
     * Holds grid positions, boxed as Integer, whose checkboxes are selected; they refer only to
     * the current imageAdapter's list.
     */
    private ArrayList<Integer>	    selectedPositions;
    // -121 means no bucket has been selected
    private int				    selectedBucketId = -121;

    /**
     * Replaced on every bucket tap, so a tap never shows the previous bucket's images while the
     * new query runs.
     */
    private ImageAdapter imageAdapter;
    private LoadThread loadThread;

    private ImageConfig.BackPressListener backListener = new ImageConfig.BackPressListener() {

        @Override
        public boolean onBackPressed() {
            return handleBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_images, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置BackPress监听
        ImageConfig.getInstance().registerBackPressListener(backListener);
        // Must exist before any bucket tap, since showBucket clears it and getView and onClick
        // read it.
        selectedPositions = new ArrayList<Integer>();
        bucketAdapter = new BucketAdapter(getActivity());
        bucketList.setAdapter(bucketAdapter);
        loaded = true;
        loadBuckets();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loadBuckets();
        }
        loaded = false;
    }

    private void initViews(View root) {
        bucketList = (ListView) root.findViewById(R.id.listview);
        imageGrid = (GridView)root.findViewById(R.id.image_gridview);
        gridLayout = (LinearLayout)root.findViewById(R.id.grid_layout);


        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageBucket last = (ImageBucket) bucketList.getAdapter().getItem(position);
                if(last != null && isAdded()) {
                    Log.d("GalleryFragment", " bucketDisplayName:" + last.bucketName + " bucketId:" + last.bucketId);
                    gridLayout.setVisibility(View.VISIBLE);
                    // Set before showBucket so that the result for this bucket passes the id check
                    // in handleMessage.
                    selectedBucketId = last.bucketId;
                    showBucket(selectedBucketId);
                }
            }

        });


    }

    private void loadBuckets() {
        // A scan that still runs fills these fields, so no second scan starts beside it.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
        // These are fresh collections, so bucketAdapter keeps the previous list until message 1
        // arrives with this one.
        imagesByBucket = new HashMap<Integer, List<ImageItem>>();
        buckets = new ArrayList<ImageBucket>();
        bucketNames = new ArrayList<String>();
        loadThread = new LoadThread();
        loadThread.start();
    }

    /**
     * Runs on LoadThread and fills imagesByBucket and buckets. Any exception is logged, and the
     * rows read so far still become buckets.
     */
    public void queryImages() {
        if (!isAdded()) return;
        Cursor query = null;
        try {
            // With a null projection and selection, the query returns every column of every
            // external image, newest first, so each bucket's first item is its newest.
            query = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, "date_modified DESC");
            if (query != null && query.moveToFirst()) {
                do {
                    String title = query.getString(query.getColumnIndexOrThrow(Media.TITLE));
                    String displayName = query.getString(query.getColumnIndexOrThrow(Media.DISPLAY_NAME));
                    String path = query.getString(query.getColumnIndexOrThrow(Media.DATA));
                    long size = query.getLong(query.getColumnIndexOrThrow(Media.SIZE));
                    String bucketName = query.getString(query.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME));
                    ImageItem item = new ImageItem();
                    item.title = title;
                    item.displayName = displayName;
                    item.path = path;
                    item.size = size;
                    item.mediaType = 2;
                    item.bucketName = bucketName;
                    item.bucketId = query.getInt(query.getColumnIndexOrThrow(Media.BUCKET_ID));
                    // continue inside the do-while still reaches query.moveToNext, so skipped rows
                    // don't stall the loop.
                    if (!FileUtils.isNonEmptyFile(path)) {
                        continue;
                    }
                    if (imagesByBucket.containsKey(item.bucketId)) {
                        List<ImageItem> list = imagesByBucket.get(item.bucketId);
                        // Duplicates are judged by ImageItem.equals.
                        if (!list.contains(item)) {
                            list.add(item);
                        }
                    } else {
                        List<ImageItem> tempList = new ArrayList<ImageItem>();
                        tempList.add(item);
                        imagesByBucket.put(item.bucketId, tempList);
                    }
                } while (query.moveToNext());
            }
        } catch(Exception e) {
            Log.e("ImagesAlterFragment", "image query failed", e);
        } finally {
            if (query != null) {
                query.close();
            }
        }

        // Example: items of 40 and 60 bytes in one bucket yield count 2 and totalSize 100, with
        // the first, newest item's path as cover.
        Set<Integer> keys = imagesByBucket.keySet();
        Iterator<Integer> iter = keys.iterator();
        while (iter.hasNext()) {
            int key = iter.next();
            List<ImageItem> list = imagesByBucket.get(key);
            if (list == null || list.size() <= 0) {
                continue;
            }
            ImageBucket bucket = new ImageBucket();
            long totalSize = 0;
            for(ImageItem item : list) {
                totalSize += item.size;
            }
            bucket.bucketName = list.get(0).bucketName;
            bucket.bucketId = list.get(0).bucketId;
            bucket.count = list.size();
            bucket.totalSize = totalSize;
            bucket.coverPath = list.get(0).path;
            buckets.add(bucket);
        }

        // The order comes from ImageBucket's natural ordering.
        Collections.sort(buckets);
    }

    private class LoadThread extends Thread {
        @Override
        public void run() {
            // If the fragment is detached before the scan, nothing is posted and the bucket list
            // stays as it was.
            if(!isAdded()) return;
            queryImages();
            handler.obtainMessage(1, buckets).sendToTarget();
        }
    }

    /**
     * Used by both bucket covers and grid thumbnails. The bucket icon is the placeholder for
     * loading, empty URIs and failures, and recycled views are cleared before each load.
     */
    private DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_bucket_icon)
                .showImageForEmptyUri(R.mipmap.img_bucket_icon)
                .showImageOnFail(R.mipmap.img_bucket_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .build();
    }

    private void showBucket(int bucketId){
        // -121 is the unset value, so nothing happens until a bucket has been tapped.
        if(bucketId != -121){
            if(gridLayout.getVisibility() != View.VISIBLE) {
                gridLayout.setVisibility(View.VISIBLE);
            }
            imageAdapter = new ImageAdapter(getActivity());
            // Positions of the previous bucket's grid mean nothing in this one.
            selectedPositions.clear();
            // The new adapter starts with no items, so the grid shows empty until the bucket's
            // images arrive.
            imageGrid.setAdapter(imageAdapter);
            loadBucketImages(bucketId);
        }
    }

    /**
     * The casts of msg.obj are unchecked; each sender puts in the list type that its case expects.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                bucketAdapter.setBuckets((List<ImageBucket>) msg.obj);
                break;
            case 2:
                List<ImageItem> items = (List<ImageItem>)msg.obj;
                // A null or empty list leaves the freshly installed empty adapter as it is, and so
                // does the late result of a bucket tapped before the current one.
                if(items != null && items.size() > 0 && msg.arg1 == selectedBucketId){
                    imageAdapter.setItems(items);
                }
                break;
        }
    }

    static class BucketViewHolder {
        TextView  nameView;
        TextView  countView;
        TextView  sizeView;
        ImageView iconView;
    }

    /**
     * 在后台读取指定bucket中的全部ImageItem
     * @param bucketId
     */
    private void loadBucketImages(final int bucketId){
        // The query runs on TaskExecutor, off the calling thread, and its result returns through
        // handler.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder b = new StringBuilder();
                // Example: bucketId 42 gives the selection "bucket_id = 42"; an int only ever adds
                // digits and a minus sign.
                b.append("bucket_id").append(" = ").append(bucketId);
                String selection = b.toString();

                // The fragment may have left its activity before this task ran.
                Context context = getActivity();
                if (context == null) {
                    return;
                }
                // Sorted newest first, so grid position 0 holds the bucket's newest image.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        selection,
                        null,
                        "date_modified DESC");

                // An empty bucket sends no message 2, so the grid stays empty. arg1 names the bucket.
                if(cursor != null && cursor.getCount() > 0){
                    // readImageItems closes this cursor; the branch below closes an empty one.
                    List<ImageItem> items = readImageItems(cursor);
                    handler.obtainMessage(2, bucketId, 0, items).sendToTarget();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Keeps only the path and title from each row and drops rows whose files fail
     * FileUtils.isNonEmptyFile; for example, five rows with two such files give three items. A
     * non-empty cursor is closed here, while a null or empty one is left to the caller and yields
     * an empty list.
     */
    private List<ImageItem> readImageItems(Cursor cursor){
        List<ImageItem>  items = new ArrayList<ImageItem>();

        if(cursor != null && cursor.getCount() > 0){
            // moveToFirst is needed so that the do-while reads from the first row.
            cursor.moveToFirst();
            do{
                ImageItem item = new ImageItem();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
                item.path = path;
                item.title = title;
                if(FileUtils.isNonEmptyFile(path)){
                    items.add(item);
                }
            }while(cursor.moveToNext());
            cursor.close();
        }
        return items;
    }

    /**
     * Shows one row per bucket. Its count is zero and getItem returns null until setBuckets is
     * called, and rows reuse a BucketViewHolder stored in the view's tag.
     */
    class BucketAdapter extends BaseAdapter {

        private List<ImageBucket> buckets;
        private Context context;

        public BucketAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return buckets != null ? buckets.size() : 0;
        }

        public void setBuckets(List<ImageBucket> buckets) {
            this.buckets = buckets;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return buckets != null && position < buckets.size() ? buckets.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageBucket bucket = (ImageBucket) getItem(position);
            BucketViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gallery_list_item,
                        parent, false);
                holder = new BucketViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.bucket_name);
                holder.sizeView = (TextView)convertView.findViewById(R.id.bucket_size);
                holder.countView = (TextView)convertView.findViewById(R.id.bucket_count);
                holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (BucketViewHolder) convertView.getTag();
            }
            // A null bucket leaves a recycled row's old content in place.
            if (bucket != null) {
                holder.nameView.setText(bucket.bucketName);
                holder.sizeView.setText(FormatUtils.formatFileSize(context, bucket.totalSize));
                holder.countView.setText(String.valueOf(bucket.count));
                ImageLoader.getInstance().displayImage("file://" + bucket.coverPath, holder.iconView,
                        buildDisplayOptions());
            }
            return convertView;
        }
    }

    /**
     * Backs the grid of one bucket's images, with square cells sized to a third of the usable
     * width.
     */
    private class ImageAdapter extends BaseAdapter{
        private List<ImageItem> items;
        private Context context;

        /**
         * Fixed when the adapter is built, so a later change in screen size only affects adapters
         * made afterwards.
         */
        private int columnWidth;
        private int columnHeight;

        public ImageAdapter(Context context){
            this.context = context;

            //目前强制显示成3列
            int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_distance);
            int screenWidth = DisplayUtils.getScreenSize()[0];
            columnWidth = (screenWidth - horizontalSpacing) / 3;
            columnHeight = columnWidth;
        }

        public void setItems(List<ImageItem> imgs){
            items = imgs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns zero while no items are set, so getView, which reads items directly, is only
            // reached once a list exists.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder type declared in ImagesBucketFragment.
            ImagesBucketFragment.ImageViewHolder holder = null;
            if(convertView == null){
                // Inflated without a parent, so the layout params of the item's root are not
                // applied; only the thumbnail is sized below.
                convertView = ImagesAlterFragment.this.getLayoutInflater(null).inflate(R.layout.image_list_item,null);
                holder = new ImagesBucketFragment.ImageViewHolder();
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.image);
                holder.fileName = (TextView)convertView.findViewById(R.id.file_name);
                holder.checkBox = (ImageView)convertView.findViewById(R.id.checkbox);
                // Every checkbox reports to the fragment's onClick, which finds the cell by the
                // position tag set below.
                holder.checkBox.setOnClickListener(ImagesAlterFragment.this);

                // Sizing applies only to newly inflated cells; recycled cells keep the size they
                // got here.
                ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                params.width = columnWidth;
                params.height = columnHeight;
                //设置每个图片的大小给layout
                holder.thumbnail.setLayoutParams(params);

                convertView.setTag(holder);
            }else{
                holder = (ImagesBucketFragment.ImageViewHolder)convertView.getTag();
            }

            ImageItem imageItem = items.get(position);
            // The position tag is rewritten on every bind because a recycled cell may now show a
            // different position.
            holder.checkBox.setTag(Integer.valueOf(position));
            // contains autoboxes the position and compares by Integer equality.
            if(selectedPositions.contains(position)){
                holder.checkBox.setSelected(true);
            }else{
                holder.checkBox.setSelected(false);
            }
            holder.fileName.setText(imageItem.title);
            // An empty or null path starts no load, so a recycled thumbnail keeps showing its
            // former image.
            if(!TextUtils.isEmpty(imageItem.path)) {
                ImageLoader.getInstance().displayImage("file://" + imageItem.path, holder.thumbnail,
                        buildDisplayOptions());
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // The cell's position, kept on its checkbox, is selected or unselected.
                Integer position = (Integer) v.getTag();
                // Because position is an Integer, remove(Object) runs and removes by value, not by
                // index. It returns false when the position is absent, and the position is then
                // added. Example: tapping cell 4 twice first adds 4 and then removes it.
                if (!selectedPositions.remove(position)) {
                    selectedPositions.add(position);
                }
                // Rebinding every visible cell refreshes the checkbox states.
                imageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Consumes the press only while the grid is visible, and hides the grid. It returns false
     * before the views exist or when the grid is already hidden. Selections and the adapter stay,
     * until the next bucket tap goes through showBucket and clears them.
     */
    public boolean handleBackPressed(){
        Log.d("GalleryFragment", "imagetest onBackPressed");
        boolean handled = false;
        if(getActivity() == null) {
            Log.d("GalleryFragment", "imagetest getActivity == null");
        }else{
            if(gridLayout != null){
                if(gridLayout.getVisibility() == View.VISIBLE){
                    gridLayout.setVisibility(View.GONE);
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageConfig.getInstance().unregisterBackPressListener();
    }

}
