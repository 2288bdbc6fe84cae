/*
 * Lists the device's videos, scanned on a background thread, and lets the user tick them for
 * transfer. LoadVideoTask returns the sorted list as a what-1 message. handleMessage stores that
 * list in items, shows or hides the empty view and passes it to VideoAdapter. Checkbox taps reach
 * onClick through the ScannedFile in the view tag, and toggleSelection posts a FileEvent through
 * EventBus and updates selectedItems. One scan, with sort type 3, runs when the activity is
 * created, and onDestroy stops the loader thread and shuts down the executor.
 */
package com.leaf.fasttransfer.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.fasttransfer.base.BaseFragment;
import com.leaf.fasttransfer.image.ImageLoadCallback;
import com.leaf.fasttransfer.image.ImageLoader;
import com.leaf.fasttransfer.service.FileEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.util.FormatUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import supershare.file.transfer.R;

public class VideoFragment extends BaseFragment implements View.OnClickListener {

    private ListView videoList;
    private LinearLayout emptyLayout;
    private ExecutorService executor;
    private VideoAdapter adapter;
    private LoadVideoTask loadTask;
    /**
     * Files ticked by the user, matched by ScannedFile.equals and kept in step with each item's
     * selected flag.
     */
    private final CopyOnWriteArraySet<ScannedFile> selectedItems = new CopyOnWriteArraySet<ScannedFile>();
    /**
     * Last scan result; taps on checkboxes are ignored while it is null.
     */
    private List<ScannedFile> items = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_layout, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void bindViews(View rootView) {
        videoList = (ListView) rootView.findViewById(R.id.video_list);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);

    }

    private void setupList() {
        if (isAdded()) {
            // Created here and shut down in onDestroy; a cached pool makes threads on demand and
            // reuses idle ones.
            executor = Executors.newCachedThreadPool();
            this.adapter = new VideoAdapter(getActivity());
            videoList.setAdapter(adapter);
            loadVideos(3);
            videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!isAdded()) {
                        return;
                    }

                    if ((position > 0 && !isAdded())) {
                        return;
                    }
                    if (adapter == null || adapter.getCount() < position) {
                        return;
                    }
                    adapter.getItem(position);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("WeakerAccess")
    private void loadVideos(int sortType) {
        loadTask = new LoadVideoTask(sortType);
        // Only the newest thread is kept, so onDestroy interrupts just that one.
        loadTask.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // The redraw shows the flipped flag; the fall-through into default only breaks.
                toggleSelection((ScannedFile) v.getTag());
                adapter.notifyDataSetChanged();
            default:
                break;
        }
    }

    // Posts the selection change and flips the selected state of the matching items
    private void toggleSelection(ScannedFile file) {
        if (items != null && file != null) {
            FileEvent action = new FileEvent();
            FileItem item = new FileItem();
            item.type = 1;
            item.name = file.name;
            item.path = file.path;
            // Example: an unticked file sends selected true, the state after the toggle; type 1 is
            // set here, where the music list sends 2.
            action.selected = !file.selected;
            action.id = item.path.hashCode();
            action.fileItem = item;
            EventBus.getDefault().post(action);
            for (ScannedFile fileItem : items) {
                if (fileItem.equals(file)) {
                    fileItem.selected = !fileItem.selected;
                    if (fileItem.selected) {
                        selectedItems.add(fileItem);
                    } else
                        selectedItems.remove(fileItem);
                }
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // This unchecked cast relies on LoadVideoTask putting a List<ScannedFile> in obj
                // for what 1.
                items = (List<ScannedFile>) msg.obj;
                if (items != null && items.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (adapter != null)
                    adapter.setItems(items);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // interrupt only sets the thread's flag; a running scan still finishes, and
        // handleMessage's isAdded check drops its result once the fragment is detached.
        if (loadTask != null && loadTask.isAlive()) {
            loadTask.interrupt();
            loadTask = null;
        }
        if (executor != null) {
            // shutdown accepts no new tasks but lets running ones finish, and the field is cleared
            // so the closed pool is not reached again.
            executor.shutdown();
            executor = null;
        }
    }


    private class LoadVideoTask extends Thread {
        private int sortType = 0;

        public LoadVideoTask(int sortType) {
            this.sortType = sortType;
        }

        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }

            // The message is obtained before the scan; when the scan returns null it is never
            // sent, and the list keeps its current rows.
            Message message = handler.obtainMessage();
            List<ScannedFile> list = FileScanner.scanVideos(getActivity(), sortType);
            if (list == null)
                return;
            message.obj = list;
            message.what = 1;
            handler.sendMessage(message);
        }
    }


    /**
     * Holds its own reference to the scan list; setItems swaps that reference and redraws.
     */
    class VideoAdapter extends BaseAdapter {

        private Context context = null;
        private List<ScannedFile> items = null;

        public VideoAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<ScannedFile> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (items != null && position < items.size()) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses its holder, so the checkbox listener is attached only once, at
            // inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_video_list_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.durationView = (TextView) convertView.findViewById(R.id.duration);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.checkboxView = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkboxView.setOnClickListener(VideoFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ScannedFile item = items.get(position);
            if (item != null) {
                // The tag is set again on every bind, so a recycled checkbox points at the video
                // now shown.
                holder.checkboxView.setTag(item);
                holder.checkboxView.setSelected(item.selected);
                holder.nameView.setText(item.name);
                holder.sizeView.setText(FormatUtils.formatFileSize(getActivity(), item.size));
                holder.durationView.setText(FormatUtils.formatDuration(item.duration));

                // Without a path the placeholder is set directly. Otherwise ImageLoader gets
                // the same placeholder resource.
                if (!TextUtils.isEmpty(item.path)) {
                    ImageLoader.getInstance().display(holder.iconView, item.path, R.mipmap.thumb_video_item_icon, new ImageLoadCallback() {
                        @Override
                        public void onLoadComplete(Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadFailed(String msg) {

                        }
                    });
                }else{
                    holder.iconView.setImageResource(R.mipmap.thumb_video_item_icon);
                }
            }
            return convertView;

        }
    }

   static class ViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public TextView durationView;
        public ImageView iconView;
        public ImageView checkboxView;
    }


}
