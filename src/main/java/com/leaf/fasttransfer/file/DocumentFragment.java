/*
 * Lists the document files the media store knows about and lets the user toggle each one for
 * sending. setupList installs the adapter and starts a LoadThread. That thread queries the
 * external files table for PDF, plain text, Word, XML and HTML MIME types, sorted by modification
 * time, and posts the list back as message what 1. handleMessage stores the list in documents,
 * shows or hides the empty view and feeds the adapter. Each row's checkbox carries its FileItem as
 * a tag and routes taps to onClick, where toggleSelection posts a FileEvent on the default
 * EventBus and flips the item's selected flag.
 */
package com.leaf.fasttransfer.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.FormatUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import supershare.file.transfer.R;

public class DocumentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the document entries toggleSelection has switched on; an entry leaves when it is
     * toggled off again.
     */
    private final CopyOnWriteArraySet<FileItem> selectedItems = new CopyOnWriteArraySet<>();
    private ListView listView;
    private DocumentAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Null until the first load result arrives; toggleSelection does nothing while it is null.
     */
    private List<FileItem> documents = null;
    private LoadThread loadThread;
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the music_list and empty_layout ids that bindViews
        // looks up.
        View layoutView = inflater.inflate(R.layout.fragment_music_layout, container, false);
        bindViews(layoutView);
        return layoutView;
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

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.music_list);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
    }

    /**
     * Runs only while attached, because the adapter takes the activity as its context and loading
     * queries through the activity's content resolver.
     */
    private void setupList() {
        if (isAdded()) {
            adapter = new DocumentAdapter(getActivity());
            listView.setAdapter(adapter);
            // 按修改时间排序加载
            startLoading(3);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isAdded()) {
                        if (position > 0) {
                            if (!isAdded()) {
                                return;
                            }
                        }

                        if (adapter != null && adapter.getCount() >= position) {
                            adapter.getItem(position);

                        }
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int position, long id) {
                    Log.d("DocumentFragment", "setOnItemLongClickListener");
                    return true;
                }
            });
        }
    }
    /**
     * Each call makes a new thread and overwrites loadThread, so onDestroy can interrupt only the
     * latest one; the category is the sort code passed on to queryDocuments.
     */
    private void startLoading(int category) {
        loadThread = new LoadThread(category);
        loadThread.start();
    }

    @Override
    public void onClick(View v) {
        // Only the row checkboxes send clicks here; getView registers this fragment as their
        // listener and tags each checkbox with its FileItem.
        switch (v.getId()) {
            case R.id.checkbox:
                toggleSelection((FileItem) v.getTag());
                // Redraws the rows so each checkbox picks up its item's new selected flag.
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * The event is built from the state before the flip, so event.selected already holds the new
     * state; for example, tapping an unselected item posts selected true and then marks the item
     * selected.
     */
    private void toggleSelection(FileItem fileItem) {
        if (documents == null || fileItem == null) {
            return;
        }

        FileEvent event = new FileEvent();
        com.leaf.fasttransfer.service.FileItem item = new com.leaf.fasttransfer.service.FileItem();
        item.name = fileItem.title;
        // 3 为文档，4 为 PDF; the title has no extension, so the path tells a PDF
        item.type = 3;
        // A path that FileUtils classifies as type 4 overrides the default of 3.
        if (FileUtils.getFileType(fileItem.path) == 4) {
            item.type = 4;
        }
        item.path = fileItem.path;
        // true为选中
        event.selected = !fileItem.selected;
        // The id is the path's hash code, so the same path always gives the same id.
        event.id = item.path.hashCode();
        event.fileItem = item;

        EventBus.getDefault().post(event);

        // Matches by equals, so every entry equal to the tapped item is flipped and is added to or
        // removed from selectedItems.
        for (FileItem documentItem : documents) {
            if (documentItem.equals(fileItem)) {
                documentItem.selected = !documentItem.selected;
                if (documentItem.selected) {
                    selectedItems.add(documentItem);
                } else {
                    selectedItems.remove(documentItem);
                }
            }
        }
    }

    /**
     * Returns null when detached, which makes LoadThread skip posting. Otherwise it returns a list
     * that is empty when nothing matches or the query throws, and partial if a row fails midway.
     */
    public List<FileItem> queryDocuments(int order) {
        if (!isAdded()) {
            return null;
        }
        List<FileItem> list = new ArrayList<FileItem>();
        try {
            // Sort codes are 1 for title ascending, 0 for MIME type ascending and 3 for
            // modification time, newest first; any other value sorts by size, largest first.
            String sortString = "_size DESC";
            if (order == 1) {
                sortString = MediaStore.Files.FileColumns.TITLE + " ASC";
            } else if (order == 0) {
                sortString = MediaStore.Files.FileColumns.MIME_TYPE + " ASC";
            } else if (order == 3) {
                sortString = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }

            Uri uri = MediaStore.Files.getContentUri("external");
            // Keeps only rows whose MIME type equals one of five exact values; any other type is
            // left out.
            String selection = "(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='application/pdf')" +
                    "OR(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='text/plain')" +
                    "OR(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='application/msword')" +
                    "OR(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='text/xml')" +
                    "OR(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='text/html')";
            ContentResolver contentResolver = getActivity().getContentResolver();
            // A null projection returns all columns, which the loop then looks up by name.
            Cursor cursor = contentResolver.query(uri, null, selection, null, sortString);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    //检索文件名
                    String filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                    //检索文件路径
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    //检索文件大小
                    long filesize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                    // 修改日期
                    long modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));

                    //将一笔资料加入阵列中
                    FileItem item = new FileItem();
                    // Each row becomes a new FileItem with title, path, size in bytes and
                    // modification time, so a reload yields fresh objects.
                    item.title = filename;
                    item.path = path;
                    item.size = filesize;
                    item.modifiedTime = modifyTime;
                    list.add(item);
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not it had rows.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("DocumentFragment", "document query failed", e);
        }
        return list;
    }

    @Override
    protected void handleMessage(Message msg) {
        // Drops results that arrive after the fragment detaches, when the activity and views are
        // no longer in use.
        if (!isAdded()) {
            return;
        }

        switch (msg.what) {
            // What 1 is the list LoadThread posts, and it replaces documents as a whole.
            case 1:
                documents = (List<FileItem>) msg.obj;
                // A null or empty list shows the empty layout; any entries hide it.
                if (documents != null && documents.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                if (adapter != null)
                    adapter.setItems(documents);

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a loader that is still running. run checks isAdded only before querying, and
        // handleMessage checks it again, so a late result is discarded.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }
    /**
     * 加载线程
     */
    private class LoadThread extends Thread {
        /**
         * Sort code handed to queryDocuments; the codes are listed there.
         */
        private int category = 0;

        public LoadThread(int category) {
            this.category = category;
        }

        @Override
        public void run() {
            // Skips the query entirely when the fragment has already detached.
            if (!isAdded()) {
                return;
            }
            List<FileItem> list = queryDocuments(category);
            if (list != null) {
                // The list is sent through the shared handler as message what 1, the case that
                // handleMessage applies, instead of touching views from this thread.
                Message msg = handler.obtainMessage();
                msg.obj = list;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Adapter over the list that handleMessage supplies; rows are recycled through ViewHolder
     * tags.
     */
    class DocumentAdapter extends BaseAdapter {
        private List<FileItem> items = null;
        private Context context;
        public DocumentAdapter(Context context) {
            this.context = context;
        }
        public void setItems(List<FileItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero rows until setItems gives it a list.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row inflates the layout, caches its child views in a ViewHolder and wires
            // the checkbox to the fragment once; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_document_list_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkBox.setOnClickListener(DocumentFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FileItem item = items.get(position);
            if (item != null) {
                // Rows are recycled, so the checkbox tag and selected state are set on every bind;
                // otherwise a reused checkbox would keep the previous item.
                holder.checkBox.setTag(item);
                holder.checkBox.setSelected(item.selected);
                holder.sizeView.setText(FormatUtils.formatFileSize(getActivity(), item.size));
                if (!TextUtils.isEmpty(item.path)) {
                    String filePath = item.path;

                    // The shown name is the title plus the path's last dot and what follows it.
                    // For example, title report with path /sdcard/docs/report.pdf shows
                    // report.pdf, and a path with no dot adds nothing.
                    int index = filePath.lastIndexOf(".");
                    String endwith = "";
                    if (index >= 0)
                        endwith = filePath.substring(index);
                    holder.nameView.setText(item.title + endwith);
                    File file = new File(item.path);
                    // The time is read from the file on disk, not from the modifiedTime the query
                    // stored.
                    holder.timeView.setText(FormatUtils.formatTime(file.lastModified()));
                    FileUtils.setFileThumbnail(holder.iconView, file, true);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not search for them on every bind.
     */
    static class ViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView timeView;
        ImageView iconView;
        ImageView checkBox;
    }
}
