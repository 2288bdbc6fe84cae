/*
 * Lists the device's image folders: a background thread reads every row of the external image
 * media store, keeps the rows whose files pass FileUtils.isNonEmptyFile, groups them by bucket id
 * and builds one ImageBucket per group with its name, count, total size and newest image as cover.
 * LoadThread runs queryImages and posts message 1 with the bucket list. MessageHandler holds the
 * fragment weakly and forwards that message to dispatchMessage, which hands the list to
 * BucketAdapter. onActivityCreated starts the first scan, and onResume rescans on each later
 * resume. Tapping a row passes the bucket's name and id to ImageConfig.notifyBucketClick.
 */
package com.leaf.fasttransfer.image;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.FormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import supershare.file.transfer.R;

public class GalleryFragment extends Fragment {

    private ListView        bucketList;
    private BucketAdapter   bucketAdapter;
    private List<ImageBucket> buckets;
    /**
     * Filled by queryImages with each bucket's items in query order, newest first, and replaced by
     * a new map before each scan.
     */
    private Map<Integer, List<ImageItem>> imagesByBucket; //<bucketId> List<ImageItem> 
    private List<String>            bucketNames;// bucket display name;
    /**
     * Set in onActivityCreated and cleared by the next onResume, so the resume that follows
     * creation skips the scan just started, while each later resume runs a new one.
     */
    private boolean 			    	loaded = false;
    /**
     * Created along with the fragment, so messages run on the looper of the thread that
     * constructed it; LoadThread posts to it from the background.
     */
    private Handler handler = new MessageHandler(this);
    Set<Integer> bucketIdSet = new HashSet<Integer>();
    private LoadThread loadThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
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

    	bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns null when no list is set or the position is past its end, which
				// the null check covers.
				ImageBucket last = (ImageBucket) bucketList.getAdapter().getItem(position);
			    if(last != null && isAdded()) {
			        Log.d("GalleryFragment", " bucketDisplayName:" + last.bucketName + " bucketId:" + last.bucketId);
			        ImageConfig.getInstance().notifyBucketClick(last.bucketName,last.bucketId);
			    }
			}
    		
    	});
    }

    private void loadBuckets() {
        // A scan that still runs fills these fields, so no second scan starts beside it.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
    	// These are new collections rather than cleared ones, because the adapter still holds the
    	// previous buckets list and keeps showing it until message 1 replaces it.
    	imagesByBucket = new HashMap<Integer, List<ImageItem>>();
        buckets = new ArrayList<ImageBucket>();
        bucketNames = new ArrayList<String>();
    	loadThread = new LoadThread();
    	loadThread.start();
    }

    /**
     * Runs on LoadThread. Images come back sorted by date_modified DESC, so the first item in each
     * bucket's list is that bucket's newest image. Any exception is only logged. A failed query
     * therefore yields buckets for the rows read so far, or an empty list.
     */
    public void queryImages() {
        if (!isAdded()) return;
    	Cursor query = null;
    	try {
	        // A null projection returns every column, and the sort puts the newest image first,
	        // which the bucket pass below relies on to pick the cover.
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
	                // Inside a do-while loop, continue jumps to the moveToNext condition, so a
	                // skipped row still advances the cursor.
	                if (!FileUtils.isNonEmptyFile(path)) {
	                    continue;
	                }
	                if (imagesByBucket.containsKey(item.bucketId)) {
	                	List<ImageItem> list = imagesByBucket.get(item.bucketId);
	                	// contains compares with ImageItem.equals, so that method decides what
	                	// counts as a duplicate within a bucket.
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
    		Log.e("GalleryFragment", "image query failed", e);
    	} finally {
    		if (query != null) {
    			query.close();
    		}
    	}
        
        // Example: a bucket whose list holds items of 100 and 250 bytes, newest first, gives count
        // 2 and totalSize 350, and takes its name, id and cover path from the newest item.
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
		    // If the fragment is detached at this point, no message is sent and the adapter keeps
		    // its previous list.
		    if(!isAdded()) return;
			queryImages();
			// The message carries the same list object held in the buckets field, so the adapter
			// and the fragment share it.
			handler.obtainMessage(1, buckets).sendToTarget();
		}
    }

    /**
     * A new options object is built for every row bound. One placeholder icon serves for loading,
     * a missing URI and a failed load, and resetViewBeforeLoading clears a recycled row's old
     * cover first.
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

    /**
     * Messages are ignored once the fragment is detached. Message 1 passes the buckets list of the
     * scan that sent it to the adapter; it is not copied.
     */
    public void dispatchMessage(Message msg) {
        if (!isAdded()) return;
    	switch (msg.what) {
		case 1:
            // The cast is unchecked; LoadThread is the only sender of message 1 and always puts a
            // List of ImageBucket in it.
            bucketAdapter.setBuckets((List<ImageBucket>) msg.obj);
			break;
		}
    }

    /**
     * Caches a row's child views on the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class BucketViewHolder {
        TextView  nameView;
        TextView  countView;
        TextView  sizeView;
        ImageView iconView;
    }


    class BucketAdapter extends BaseAdapter {

		private List<ImageBucket> buckets;
        private Context context;

        public BucketAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns zero until the first setBuckets, so the list stays empty while the first
            // scan runs.
            return buckets != null ? buckets.size() : 0;
        }

        public void setBuckets(List<ImageBucket> buckets) {
            this.buckets = buckets;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Returns null rather than throwing when no list is set or the position is at or past
            // its end.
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
            // A null convertView means a new row, so it is inflated and its holder stored;
            // otherwise the holder comes from the recycled row.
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
            // A null bucket leaves the row showing whatever a recycled view held before.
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
	 * This class is static and holds the fragment only through a WeakReference, so a pending
	 * message does not keep a destroyed fragment reachable; once the fragment is collected,
	 * messages are dropped.
	 */
	private static class MessageHandler extends Handler {

		private WeakReference<GalleryFragment> fragmentRef;

		public MessageHandler(GalleryFragment fragment) {
			this.fragmentRef = new WeakReference<GalleryFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragmentRef.get() != null) {
				fragmentRef.get().dispatchMessage(msg);
			}
		}
	}
}
