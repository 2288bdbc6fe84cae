/*
 * Lists the device's music files, scanned on a background thread, and lets the user tick them for
 * transfer. LoadMusicTask scans with a sort type and hands the list back as a what-1 message.
 * handleMessage stores that list in items, restores ticks from selectedItems, shows or hides the
 * empty view and feeds MusicAdapter. A tap on a row's checkbox reaches onClick through the
 * ScannedFile held in the view's tag, and toggleSelection posts a FileEvent on EventBus before
 * flipping the file's flag. A scan runs in onActivityCreated and again on each later onResume,
 * using the saved sort type.
 */
package com.leaf.fasttransfer.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.fasttransfer.base.BaseFragment;
import com.leaf.fasttransfer.service.FileEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.FormatUtils;
import com.leaf.fasttransfer.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import supershare.file.transfer.R;

public class MusicFragment extends BaseFragment implements View.OnClickListener {

    private ListView musicList;
    private LinearLayout emptyLayout;
    private MusicAdapter adapter;
    private LoadMusicTask loadTask;
    private SharedPreferences prefs;
    /**
     * Files ticked across rescans, matched by ScannedFile.equals; being copy-on-write, it can be
     * iterated while it changes without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<ScannedFile> selectedItems = new CopyOnWriteArraySet<ScannedFile>();
    /**
     * Latest scan result, shared with toggleSelection; it stays null until the first what-1
     * message arrives, and while it is null taps on checkboxes are ignored.
     */
    private List<ScannedFile> items = null;
    /**
     * True only between creation and the first onResume, so that resume does not start a second
     * scan.
     */
    private boolean suppressResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_layout, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read in onResume for the sort type; it is null until this point, which is why onResume
        // checks it before use.
        prefs = getActivity().getSharedPreferences("easyclean", Context.MODE_PRIVATE);
        // A new view starts with nothing checked, as ViewPageFragment's selection does.
        selectedItems.clear();
        setupList();
        // setupList has just scanned, so the resume that follows creation skips its rescan.
        suppressResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: on creation, onActivityCreated scans with 3 and sets the flag; the first
        // onResume skips and clears it; a later return reloads with the stored sort type, or 3 if
        // none was saved.
        if (!suppressResume && prefs != null)
            loadMusic(prefs.getInt("sort_type_file_music", 3));
        suppressResume = false;
    }

    private void bindViews(View rootView) {
        musicList = (ListView) rootView.findViewById(R.id.music_list);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
    }

    private void setupList() {
        // The adapter is attached before the scan starts, so handleMessage has an adapter to hand
        // the result to.
        if (isAdded()) {
            this.adapter = new MusicAdapter(getActivity());
            musicList.setAdapter(adapter);
            loadMusic(3);
            musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!isAdded())
                        return;
                    if ((position > 0 && !isAdded())) {
                        return;
                    }
                    if (adapter == null || adapter.getCount() < position) {
                        return;
                    }
                    adapter.getItem(position);
                }
            });
            musicList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("MusicFragment", "setOnItemLongClickListener");
                    return true;
                }
            });
        }

    }

    @SuppressWarnings("WeakerAccess")
    private void loadMusic(int sortType) {
        // Each call starts a new thread and keeps only the newest in loadTask, so onDestroy can
        // interrupt just that one.
        loadTask = new LoadMusicTask(sortType);
        loadTask.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // getView set this tag to the row's ScannedFile, and the redraw shows the flipped
                // flag.
                toggleSelection((ScannedFile) v.getTag());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    // Posts the selection change and flips the selected state of the matching items
    private void toggleSelection(ScannedFile file) {
        if (items != null && file != null) {
            FileEvent action = new FileEvent();
            FileItem item = new FileItem();
            item.type = 2;
            item.name = file.name;
            item.path = file.path;
            // The event carries the state after the toggle, so an unticked file sends selected
            // true; the id is the path's hashCode, so one path always maps to one id.
            action.selected = !file.selected;
            action.id = item.path.hashCode();
            action.fileItem = item;
            EventBus.getDefault().post(action);
            // Every item equal to the tapped one flips, and selectedItems follows so the tick
            // survives the next scan.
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

    /**
     * Builds a new options object on every call. The music placeholder icon is shown for an empty
     * uri and when loading fails.
     */
    private DisplayImageOptions createThumbOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.thumb_music_item_icon)
                .showImageOnFail(R.mipmap.thumb_music_item_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        return options;
    }


    @Override
    protected void handleMessage(Message msg) {
        if (!isAdded())
            return;
        switch (msg.what) {
            case 1:
                // This unchecked cast relies on LoadMusicTask putting a List<ScannedFile> in obj
                // for what 1.
                items = (List<ScannedFile>) msg.obj;
                if (items != null && items.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // A rescan brings new rows; the files still checked stay checked.
                    for (ScannedFile file : items) {
                        file.selected = selectedItems.contains(file);
                    }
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
        // interrupt only sets the thread's flag; a scan already under way still finishes, and its
        // message is dropped by handleMessage's isAdded check once the fragment is detached.
        if (loadTask != null && loadTask.isAlive()) {
            loadTask.interrupt();
            loadTask = null;
        }
    }

    /**
     * Runs one scan off the UI thread and sends the result back as a message, so views are touched
     * only in handleMessage.
     */
    private class LoadMusicTask extends Thread {
        private int sortType = 0;

        public LoadMusicTask(int sortType) {
            this.sortType = sortType;
        }

        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            List<ScannedFile> list = FileScanner.scanMusic(getActivity(), sortType);
            // A null scan sends no message, so the list keeps the rows it already shows.
            if (list == null)
                return;
            Message message = handler.obtainMessage();
            message.obj = list;
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Holds its own reference to the scan list; setItems swaps that reference and redraws.
     */
    class MusicAdapter extends BaseAdapter {

        private Context context = null;
        private List<ScannedFile> items = null;

        public MusicAdapter(Context context) {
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
            // A recycled row reuses its holder, so the checkbox listener is attached only once,
            // when the row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_music_list_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.artistView = (TextView) convertView.findViewById(R.id.artist);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.durationView = (TextView) convertView.findViewById(R.id.duration);
                holder.iconView = (CircleImageView) convertView.findViewById(R.id.icon);
                holder.checkboxView = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkboxView.setOnClickListener(MusicFragment.this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ScannedFile item = items.get(position);
            if (item != null) {
                // The tag is set again on every bind, so a recycled checkbox points at the file
                // now shown rather than the one shown before.
                holder.checkboxView.setTag(item);
                holder.checkboxView.setSelected(item.selected);
                holder.nameView.setText(item.name);
                holder.artistView.setText(item.artist);
                holder.sizeView.setText(FormatUtils.formatFileSize(getActivity(), item.size));
                holder.durationView.setText(FormatUtils.formatDuration(item.duration));
                String iconPath = FileUtils.getInstance().getPathFromUri(MusicFragment.this.getActivity(), Uri.parse(item.thumbUri));
                ImageLoader.getInstance().displayImage("file://" + iconPath, holder.iconView, createThumbOptions());
            }
            return convertView;

        }
    }

    static class ViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public TextView durationView;
        public TextView artistView;
        public CircleImageView iconView;
        public ImageView checkboxView;
    }
}
