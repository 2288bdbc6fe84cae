/*
 * Lists received or uploaded files, chosen by the "type_source" argument, and lets the user open,
 * multi-select, share and delete them. Loading runs on a TaskExecutor worker, which hands the list
 * back through the fragment's handler as MSG_LOAD_COMPLETE. MSG_REFRESH_LIST starts a load, and
 * MSG_DELETE_SUCCESS updates the list after the delete dialog reports success. Selection is kept
 * in two places: the selected flag on each FileItem, which the adapter draws, and the
 * selectedItems set, which share and delete read; toggleSelection keeps them in step. A
 * FileChangedEvent from the EventBus reloads the list, except the one this fragment posts after
 * its own delete.
 */
package com.leaf.fasttransfer.receive;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.leaf.fasttransfer.file.FileEntry;
import com.leaf.fasttransfer.file.FileScanner;
import com.leaf.fasttransfer.image.ImageLoadCallback;
import com.leaf.fasttransfer.image.ImageLoader;
import com.leaf.fasttransfer.service.FileChangedEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.service.FileListLoader;
import com.leaf.fasttransfer.receiver.ConnectState;
import com.leaf.fasttransfer.task.TaskExecutor;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.FormatUtils;
import com.leaf.fasttransfer.util.ShareUtil;
import com.leaf.fasttransfer.widget.dialog.DeleteFilesDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import supershare.file.transfer.R;

public class RevFragment extends BaseFragment implements View.OnClickListener {

    private static final int MSG_LOAD_COMPLETE = 1;
    private static final int MSG_DELETE_SUCCESS = 2;
    private static final int MSG_REFRESH_LIST = 3;

    private ListView listView;
    /**
     * The list currently shown. Each load replaces it whole, and it is shared with the adapter, so
     * removals made here appear after notifyDataSetChanged.
     */
    private List<FileItem> fileItems;
    private LinearLayout emptyLayout;
    private TextView shareButton;
    private FileListAdapter adapter;
    private LoadFilesThread loadThread;
    private LinearLayout operationLayout;
    /**
     * Selected rows, read by share and delete. Because it is a set, adding an item twice keeps one
     * entry; its iterators walk a snapshot, so the loops below are unaffected by changes made
     * while they run.
     */
    private final CopyOnWriteArraySet<FileItem> selectedItems = new CopyOnWriteArraySet<FileItem>();
    private TextView deleteButton;
    /**
     * 0 lists received files and sets that title; any other value lists uploaded files. It is also
     * passed to the file loader.
     */
    private int sourceType;
    // Set after a local delete so the change event it posts does not reload the list
    private boolean skipNextRefresh = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rev_layout, container, false);
        setHasOptionsMenu(true);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // Missing arguments or a missing key leave sourceType at 0.
            sourceType = extras.getInt("type_source", 0);
        }
        if (sourceType == 0) {
            getActivity().setTitle(getString(R.string.home_rev_file));
        } else {
            getActivity().setTitle(getString(R.string.home_upload_file));
        }
        initAdapter();
        // Subscribes onEventMainThread to FileChangedEvent; onDestroyView undoes this.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View root) {
        listView = (ListView)root.findViewById(R.id.rev_list);
        operationLayout = (LinearLayout)root.findViewById(R.id.operation_layout);
        emptyLayout = (LinearLayout)root.findViewById(R.id.empty_layout);
        operationLayout = (LinearLayout)root.findViewById(R.id.operation_layout);
        shareButton = (TextView)root.findViewById(R.id.operation_share);
        deleteButton = (TextView)root.findViewById(R.id.operation_delete);
        // Both operation buttons route to this fragment's onClick, which tells them apart by view
        // id.
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void initAdapter() {
        // Without an attached activity there is no context for the adapter.
        if (!isAdded()) {
            return;
        }
        adapter = new FileListAdapter(getActivity());
        listView.setAdapter(adapter);
        // The first load goes through the handler as MSG_REFRESH_LIST, the same path a change
        // event takes.
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isAdded()) {
                    return;
                }
                if (position > 0 && !isAdded()) {
                    return;
                }
                // getItem returns null for any position at or past the end of the list, so the
                // null check below also rejects such clicks.
                if (adapter == null || adapter.getCount() < position) {
                    return;
                }
                FileItem item = (FileItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (operationLayout == null) {
                    return;
                }
                // A visible operation bar means selection mode: a tap toggles the row instead of
                // opening the file.
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    toggleSelection(item);
                    adapter.notifyDataSetChanged();
                    // As with the checkbox, the bar goes once nothing is selected.
                    if (selectedItems.isEmpty()) {
                        operationLayout.setVisibility(View.GONE);
                    }
                } else {
                    FileUtils.openFileItem(item);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void loadFiles() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor's worker; the result, which may be empty or null, goes
                // back through the handler so the views are updated in handleMessage rather than
                // here.
                List<FileItem> fileItems = FileListLoader.loadFiles(sourceType, -1);
                handler.obtainMessage(MSG_LOAD_COMPLETE, fileItems).sendToTarget();
            }
        });
    }

    private class LoadFilesThread extends Thread {
        RevFragment fragment;
        private int sourceType;
        @Override
        public void run() {
            if (fragment.isAdded()) {
                Message msg = fragment.handler.obtainMessage();
                FileListLoader.reset();
                List<FileEntry> fileEntries = FileScanner.scan(fragment.getActivity(), sourceType);
                if (fileEntries != null) {
                    msg.obj = fileEntries;
                    msg.what = MSG_LOAD_COMPLETE;
                    fragment.handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * A checkbox click finds its FileItem through the tag that getView sets on each bind; the bar
     * shows while at least one item is selected and hides otherwise. Share passes on only the
     * items with a non-empty path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                toggleSelection((FileItem) v.getTag());
                adapter.notifyDataSetChanged();
                if (selectedItems != null && selectedItems.size() > 0 && operationLayout != null) {
                    operationLayout.setVisibility(View.VISIBLE);
                } else if (operationLayout != null) {
                    operationLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.operation_share:
                if (selectedItems != null) {
                    ArrayList<String> files = new ArrayList<String>();
                    for (FileItem item : selectedItems) {
                        if (!TextUtils.isEmpty(item.path)) {
                            files.add(item.path);
                        }
                    }
                    ShareUtil.shareFiles(getActivity(), files);
                }
                break;
            case R.id.operation_delete:
                // The dialog gets fresh FileItems that carry only path and type, so it works on
                // copies rather than on the listed items.
                List<FileItem> items = new ArrayList<>();
                if (selectedItems != null) {
                    for (FileItem item : selectedItems) {
                        FileItem newItem = new FileItem();
                        newItem.path = item.path;
                        newItem.type = item.type;
                        items.add(newItem);
                    }
                }
                // With nothing selected, no dialog is shown.
                if (items.size() > 0) {
                    showDeleteDialog(getActivity(), items);
                }
                break;
        }
    }

    /**
     * Walks the whole list and flips every item equal to the target by FileItem.equals, adding it
     * to or removing it from the set to match. Example: an unselected item becomes selected and
     * joins selectedItems, and a second call flips it back and removes it. A target not in the
     * list changes nothing.
     */
    private void toggleSelection(FileItem target) {
        if (fileItems == null || target == null) {
            return;
        }
        for (FileItem item : fileItems) {
            if (item.equals(target)) {
                item.selected = !item.selected;
                if (item.selected) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Messages that arrive after the fragment detaches are dropped.
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case MSG_LOAD_COMPLETE:
                fileItems = (List<FileItem>) msg.obj;
                // A null or empty list shows the empty layout; any other list hides it.
                if (fileItems != null && fileItems.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                Log.d("RevFragment", "mFileItems " + fileItems.size());
                if (fileItems.size() > 0) {
                    Log.d("RevFragment", "mFileItems " + fileItems.get(0).toString());
                }
                if (adapter != null) {
                    adapter.setItems(fileItems);
                }
                break;
            case MSG_DELETE_SUCCESS:
                if (fileItems != null) {
                    // Removal must come before the set is cleared below. It matches by
                    // FileItem.equals because the dialog was given copies.
                    fileItems.removeAll(selectedItems);
                }
                adapter.notifyDataSetChanged();
                if (selectedItems != null && operationLayout != null) {
                    selectedItems.clear();
                    operationLayout.setVisibility(View.GONE);
                }
                // Set before posting, so the FileChangedEvent this fragment posts is swallowed
                // once in onEventMainThread instead of reloading the list that was just trimmed
                // here.
                skipNextRefresh = true;
                EventBus.getDefault().post(new FileChangedEvent());
                ConnectState.setConnected(true);
                break;
            case MSG_REFRESH_LIST:
                loadFiles();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
        // Released here, not with the view: a view made again from the back stack still deletes.
        if (dialogListener != null) {
            dialogListener = null;
        }
    }

    public void showDeleteDialog(Context context, List<FileItem> items) {
        // dialogListener turns a reported deletion into MSG_DELETE_SUCCESS on the handler.
        DeleteFilesDialog dialog = new DeleteFilesDialog(context, items, dialogListener);
        dialog.setDeleteEnabled(false);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register call in onActivityCreated, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }

    DeleteFilesDialog.DeleteListener dialogListener = new DeleteFilesDialog.DeleteListener() {
        @Override
        public void onDeleted() {
            Log.d("RevFragment", "onDialogPositiveClick");
            // Goes through the handler rather than changing the list here, so the update happens
            // in handleMessage along with the other list changes.
            handler.sendEmptyMessage(MSG_DELETE_SUCCESS);
        }

        @Override
        public void onCancel() {
        }

    };

    public void onEventMainThread(FileChangedEvent event) {
        Log.d("RevFragment", "onEventMainThread revevent");
        // Example: after a delete the flag is true, so the first event only resets it to false;
        // the next event reloads the list.
        if (skipNextRefresh == false) {
            handler.sendEmptyMessage(MSG_REFRESH_LIST);
        } else {
            skipNextRefresh = false;
        }
    }

    /**
     * Adapter over the list passed to setItems; its count is 0 until then.
     */
    class FileListAdapter extends BaseAdapter {

        private Context context;
        private List<FileItem> items = null;
        public FileListAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<FileItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end give null instead of throwing.
            if (items != null && position < items.size()) {
                return items.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Each inflated row keeps its views in a ViewHolder tag, and the
            // checkbox listener is attached once at inflation; this works because the checkbox tag
            // is reset to the current item on every bind.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_rev_list_item, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.size = (TextView)convertView.findViewById(R.id.size);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.checkbox = (ImageView)convertView.findViewById(R.id.checkbox);
                holder.checkbox.setOnClickListener(RevFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            FileItem item = items.get(position);
            if (item != null) {
                holder.checkbox.setTag(item);
                // The checkbox's selected state mirrors the item's flag, which toggleSelection
                // keeps in step with the selected set.
                holder.checkbox.setSelected(item.selected);
                holder.name.setText(item.name);
                Log.d("RevFragment", "item: " + item.toString() + "  fileName = " + holder.name.getText());
                if (!TextUtils.isEmpty(item.path)) {
                    File file = new File(item.path);
                    holder.size.setText(FormatUtils.formatFileSize(getActivity(), file.length()));
                    if (item.type == 1) {
                        ImageLoader.getInstance().display(holder.icon, item.path, R.mipmap.thumb_video_item_icon, new ImageLoadCallback() {
                            @Override
                            public void onLoadComplete(Bitmap icon) {
                            }

                            @Override
                            public void onLoadFailed(String path) {
                            }
                        });
                    } else {
                        FileUtils.setFileThumbnail(holder.icon, file, true);
                    }
                } else {
                    // A recycled row may still hold an old size and icon, so both are reset when
                    // there is no path.
                    holder.size.setText("");
                    holder.icon.setImageResource(R.mipmap.thumb_text_icon);
                }
            }
            return convertView;
        }
    }

    /**
     * Views of one row, cached on the row so that findViewById runs only at inflation.
     */
    static class ViewHolder {
        TextView name;
        ImageView icon;
        ImageView checkbox;
        TextView size;
    }
}
