/*
 * Shows a four-tab pager of image, music, video and document lists and tracks which files the
 * pages select, using FileEvent messages from EventBus. Each selection change updates fileMap and
 * fileCount, and shows or hides a send bar with the count. A plain send runs on TaskExecutor: it
 * thumbnails image-type files, records every selected path in FileDao, then reports code 1. A zip
 * send gathers the selected regular files and their total size, reports code 2, and then zips them
 * in the background under a progress dialog. When the zip finishes it is recorded as one item and
 * code 1 follows. Code 1 clears the selection, updates connection state, notifies the lists and
 * finishes the activity.
 */
package com.leaf.fasttransfer.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.leaf.fasttransfer.receiver.ConnectState;
import com.leaf.fasttransfer.receiver.FileThumbnails;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.NetworkHelper;
import com.leaf.fasttransfer.util.ZipUtils;
import com.leaf.fasttransfer.db.FileDao;
import com.leaf.fasttransfer.task.TaskExecutor;
import com.leaf.fasttransfer.file.DocumentFragment;
import com.leaf.fasttransfer.file.MusicFragment;
import com.leaf.fasttransfer.file.VideoFragment;
import com.leaf.fasttransfer.image.ImageFragment;
import com.leaf.fasttransfer.service.FileChangedEvent;
import com.leaf.fasttransfer.service.FileEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.widget.MyPagerSlidingTabStrip;
import com.leaf.fasttransfer.widget.dialog.DialogHelper;
import com.leaf.fasttransfer.widget.dialog.ZipProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import supershare.file.transfer.R;

public class ViewPageFragment extends BaseFragment {
    protected ViewPager viewPager;
    protected MyPagerSlidingTabStrip tabStrip;
    protected FilePagerAdapter pagerAdapter;
    private Button sendButton;
    private Button sendZipButton;
    private LinearLayout sendLayout;
    /**
     * Sum of the byte lengths of the files to zip, written on the worker thread before code 2 is
     * sent and read when code 2 is handled.
     */
    long zipTotalSize;
    /**
     * Keyed by FileEvent.id, so an add with a key already present replaces that entry. fileCount
     * counts events, so it can differ from the map size.
     */
    private ConcurrentHashMap<Integer, FileItem> fileMap = new ConcurrentHashMap<>();

    /**
     * Created in zipFiles. Progress messages are applied only once it exists.
     */
    private ZipProgressDialog zipDialog;

    private int fileCount = 0;//文件数量


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpage, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabStrip = (MyPagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // setupViews uses viewPager and tabStrip, so they must be found first.
        setupViews(view);
        return view;
    }

    protected void setupViews(View view) {
        // onDestroyView drops the map, and the pages start their selections anew with the view.
        if (fileMap == null) {
            fileMap = new ConcurrentHashMap<>();
            fileCount = 0;
        }
        // An adapter that already has pages is only reattached to the new ViewPager. The send bar,
        // the tab strip and EventBus are bound for every new view.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        } else {
            addPages();
        }
        sendLayout = (LinearLayout) view.findViewById(R.id.send_layout);
        sendButton = (Button) view.findViewById(R.id.send);
        sendZipButton = (Button) view.findViewById(R.id.send_zip);
        sendZipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flag 1 zips the selection before sending; flag 0 sends the files as they are.
                sendFiles(1);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFiles(0);
            }
        });

        // Bound after the adapter is set, so the strip reads the pages.
        tabStrip.setViewPager(viewPager);
        // Registered for each new view and unregistered in onDestroyView, keeping the two calls
        // paired.
        EventBus.getDefault().register(this);
    }

    /**
     * When not connected, nothing is sent and a dialog shows the device name wrapped in a colour
     * font tag.
     */
    private void sendFiles(int zip){
        if(ConnectState.isConnected()) {
            processFiles(zip);
        }else {
            String name = "<font color=#199ff4>"+ConnectState.getDeviceName()+ "</font>";
            String content = getString(R.string.build_connection,name);
            DialogHelper.showDialog(getActivity(),getString(R.string.disconnection),content,null);
        }
    }
    /**
     * Needs viewPager to be inflated already.
     */
    public void setPagerAdapter(FilePagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        viewPager.setAdapter(this.pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates a fresh adapter with a full-width first page and tabs stretched to fill the strip.
     * It then adds the four pages in tab order, each with its own empty bundle and its title
     * string as subtitle.
     */
    public void addPages() {
        setPagerAdapter(new FilePagerAdapter(this));

        pagerAdapter.setHalfWidthFirst(false);
        tabStrip.setShouldExpand(true);
        String title = getString(R.string.home_image);
        Bundle imageArguments = new Bundle();
        pagerAdapter.addPage(title != null ? title : getString(R.string.home_image),
                ImageFragment.class.getName(), imageArguments, getString(R.string.home_image));


        String musicTitle = getString(R.string.home_music);
        Bundle musicArguments = new Bundle();
        pagerAdapter.addPage(musicTitle != null ? musicTitle: getString(R.string.home_music),
                MusicFragment.class.getName(), musicArguments, getString(R.string.home_music));

        String videoTitle = getString(R.string.home_video);
        Bundle videoArguments = new Bundle();
        pagerAdapter.addPage(videoTitle != null ? videoTitle : getString(R.string.home_video),
                VideoFragment.class.getName(), videoArguments, getString(R.string.home_video));

        String documentTitle = getString(R.string.home_document);
        Bundle documentArguments = new Bundle();
        pagerAdapter.addPage(documentTitle != null ? documentTitle : getString(R.string.home_document),
                DocumentFragment.class.getName(), documentArguments, getString(R.string.home_document));






    }

    /**
     * Delivered on the main thread, so the counter and the views are changed from one thread. For
     * example, selecting two files gives a count of 2 and a visible bar reading 2. Deselecting
     * both brings it to 0 and hides the bar.
     */
    public void onEventMainThread(FileEvent event) {
        Log.d("FileActivity","onEventMainThread " + event.selected);
        if (event != null && event.fileItem != null) {
            Log.d("FileActivity","onEventMainThread filePath = " + event.fileItem.path);
            if (event.selected) {
                fileCount++;
                fileMap.put(event.id, event.fileItem);
            } else {
                fileCount--;
                fileMap.remove(event.id);
            }

            if (fileCount <= 0) {
                sendLayout.setVisibility(View.GONE);
            } else {
                if (sendLayout.getVisibility() != View.VISIBLE){
                    sendLayout.setVisibility(View.VISIBLE);
                }
                // The count is passed as a string into the send_num_files format.
                sendButton.setText(getString(R.string.send_num_files, String.valueOf(fileCount)));
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Dropping the map is what makes setupViews build a new one for the next view.
        if (fileMap != null) {
            fileMap.clear();
            fileMap = null;
        }
    }

    public void processFiles(final int zip) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // onDestroyView may have dropped the map before this task ran.
                ConcurrentHashMap<Integer, FileItem> map = fileMap;
                // With no activity or no map, the task returns and sends nothing.
                if (getActivity() == null || map == null) {
                    return;
                }

                // Copying the values lets the loops run while the main thread keeps adding and
                // removing entries.
                List<FileItem> list = new ArrayList<>(map.values());
                List<String> zipList = new ArrayList<>();

                if (zip == 1) {
                    // Reset so the total covers only this run. Files of 300 and 700 bytes give
                    // 1000, and a path that no longer exists adds nothing.
                    zipTotalSize = 0;
                    for (FileItem file :  list) {
                        String filePath = file.path;
                        if (file != null && !TextUtils.isEmpty(filePath)) {
                            File f = new File(file.path);
                            if (f != null && f.exists() && f.isFile()) {
                                zipList.add(file.path);
                                zipTotalSize += f.length();
                            }
                        }
                    }

                    // When no file qualifies, no message is sent and no dialog appears.
                    if (zipList.size() > 0) {
                        Message message = handler.obtainMessage(2);
                        message.obj = zipList;
                        handler.sendMessage(message);
                    }

                } else {

                    for (FileItem file :  list) {
                        String filePath = file.path;
                        if (file != null && !TextUtils.isEmpty(filePath)) {
                            // Only types 0 and 1 get a thumbnail and status 0; other types are
                            // recorded as they are.
                            if (file.type == 0 || file.type == 1) {
                                File f = new File(file.path);
                                if (f != null && f.exists() && f.isFile()) {
                                    file.thumbnail = FileThumbnails.generateThumbnail(f, file.type);
                                    file.status = 0;
                                    Log.d("FileActivity","thumb: " + file.thumbnail);
                                }
                            }

                            // Every item with a non-empty path is recorded, whether or not its
                            // file exists.
                            FileDao.insert(file);
                        }
                    }
                    // Sent after the loop in every case, even when nothing was recorded.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Builds a new fragment through getItem for the page currently shown.
     */
    public Fragment getCurrentFragment() {
        if (viewPager != null) {
            return pagerAdapter.getItem(viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Codes: 1 means the files were recorded, so toast, mark connected, clear the selection, set
     * the network state, tell the lists and finish. 2 starts zipping the path list in obj. 3 is progress, with the
     * percent in arg1 and the file name in obj.
     */
    @Override
    protected void handleMessage(Message msg) {
        // Once the activity is gone, the message is dropped.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                Toast.makeText(getContext(), getString(R.string.send_suc), Toast.LENGTH_SHORT).show();
                ConnectState.setConnected(true);
                // The map is null after onDestroyView.
                if (fileMap != null) {
                    fileMap.clear();
                }
                NetworkHelper.setState(1);
                EventBus.getDefault().post(new FileChangedEvent());
                getActivity().finish();
                break;
            case 2:
                // zipTotalSize was set by the worker before it sent code 2, so it holds this run's
                // total.
                zipFiles((List<String>) msg.obj, zipTotalSize);
                break;
            case 3:
                if (zipDialog != null) {
                    Log.d("FileActivity","zipDialog progress = " + msg.arg1);
                    String name = (String) msg.obj;
                    zipDialog.updateProgress(msg.arg1,name);
                }
                break;
        }
    }

    /**
     * Runs on the main thread and starts the zip on TaskExecutor.
     */
    private void zipFiles(final List<String> listFiles,final long totalSize) {
        // Cleared before the dialog can set it, so a cancelled zip does not cancel this one.
        ZipUtils.setCancelled(false);

        // The title is formatted with the number of files, for example 3 for three paths.
        String title = getString(R.string.zip_dialog_title,listFiles.size());
        zipDialog = new ZipProgressDialog(getActivity(),title,
                new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling the dialog sets the shared cancel flag.
                        ZipUtils.setCancelled(true);
                    }
                });

        zipDialog.show();

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ZipUtils.zipFiles(getActivity(),listFiles,totalSize, new ZipUtils.ZipListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(String fileName, int progress) {
                        Log.d("FileActivity","filename: " + fileName + " progress = " + progress);
                        // what is 3, arg1 the percent, arg2 unused at 0, obj the file name. The
                        // dialog is updated through handleMessage.
                        handler.sendMessage(handler.obtainMessage(3,progress,0,fileName));
                    }

                    @Override
                    public void onFinished(File file) {
                        // With no resulting file, nothing is recorded and no code 1 is sent, so
                        // the activity stays open.
                        if (file == null || !file.isFile()) {
                            return;
                        }
                        FileItem item = new FileItem();
                        item.name = file.getName();
                        item.path = file.getAbsolutePath();
                        item.status = 0;
                        // The archive is recorded as a single item of type 11 with status 0.
                        item.type = 11;
                        FileDao.insert(item);
                        Log.d("FileActivity","zipitem " + item.toString());
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onCancelled(File file) {
                        // The partial file handed back is deleted, and nothing is recorded.
                        FileUtils.deleteFile(file);
                    }
                });
            }
        });
    }
}
