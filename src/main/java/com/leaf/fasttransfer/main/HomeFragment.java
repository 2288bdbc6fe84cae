/*
 * Drives the home screen: local IP and WAN text, a connected or disconnected panel, and a row of
 * recently received files, with buttons to send files, open network settings, quit the connection
 * or view received files. ConnectState reports connection info through connectionListener, which
 * posts message 1. Handling message 1 updates the connected panel and schedules message 2. Message
 * 2 is a poll that re-arms every 2.5 s until ConnectState is idle and its last update is at least
 * 3.5 s old, and then it shows the disconnected panel. Recent files load through TaskExecutor
 * (message 5), arrive as message 6, and reload on each FileChangedEvent. ConnectState, the Wi-Fi
 * receiver and the EventBus registration set up in onActivityCreated are undone in onDestroyView.
 */
package com.leaf.fasttransfer.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.fasttransfer.base.BaseFragment;
import com.leaf.fasttransfer.file.FileActivity;
import com.leaf.fasttransfer.receive.FileItemViews;
import com.leaf.fasttransfer.receive.RevActivity;
import com.leaf.fasttransfer.receiver.ConnectState;
import com.leaf.fasttransfer.receiver.ConnectionInfo;
import com.leaf.fasttransfer.service.FileChangedEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.service.FileListLoader;
import com.leaf.fasttransfer.task.TaskExecutor;
import com.leaf.fasttransfer.util.NetworkHelper;
import com.leaf.fasttransfer.widget.dialog.ConnectDialogListener;
import com.leaf.fasttransfer.widget.dialog.QuitDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

import supershare.file.transfer.R;

/**
 * 首页Fragment
 *
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout connectingLayout;
    private LinearLayout wanLayout;
    private TextView clientIpView;
    private TextView ipInfoView;
    private TextView wanInfoView;

    /**
     * Set just before registration, so a non-null value means onDestroyView has a registered
     * receiver to remove.
     */
    private BroadcastReceiver wifiReceiver;

    private FrameLayout latestTitleLayout;
    private LinearLayout disconnectedLayout;
    private ImageView quitButton;

    private LinearLayout receiveLayout;

    // 忽略更新
    private boolean ignoreUpdates = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){

        ImageView sendFileButton = (ImageView) view.findViewById(R.id.send);
        connectingLayout = (LinearLayout) view.findViewById(R.id.is_connecting);
        disconnectedLayout = (LinearLayout) view.findViewById(R.id.info_disconn);
        latestTitleLayout = (FrameLayout) view.findViewById(R.id.latest_title_layout);
        receiveLayout = (LinearLayout)view.findViewById(R.id.rev_layout);
        wanLayout = (LinearLayout)view.findViewById(R.id.wan_layout);
        quitButton = (ImageView)view.findViewById(R.id.quit_connect);
        quitButton.setOnClickListener(this);
        clientIpView = (TextView)view.findViewById(R.id.clientIp);
        ipInfoView = (TextView)view.findViewById(R.id.ipinfo);
        wanInfoView = (TextView)view.findViewById(R.id.waninfo);
        wanLayout.setOnClickListener(this);
        sendFileButton.setOnClickListener(this);
        latestTitleLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ConnectState is started and given the listener first. Then message 0 fills the IP text
        // and message 5 loads the recent files.
        ConnectState.getInstance().start();
        ConnectState.getInstance().setConnectionListener(connectionListener);
        handler.sendEmptyMessage(0);

        handler.sendEmptyMessage(5);

        registerWifiReceiver();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                getActivity().startActivity(new Intent(getActivity(), FileActivity.class));
                break;
            case R.id.wan_layout:
                NetworkHelper.openNetworkSettings();
                break;
            case R.id.quit_connect:
                Log.d("HomeFragment","onclick quit_connect");
                if (handler != null) {
                    // handleMessage case 3 shows the quit dialog; the case is skipped when the
                    // fragment has no activity.
                    handler.sendEmptyMessage(3);
                }
                break;
            case R.id.latest_title_layout:
                getActivity().startActivity(new Intent(getActivity(), RevActivity.class));
                break;
        }
    }


    @Override
    protected void handleMessage(Message msg) {

        // Messages that arrive after the fragment has lost its activity, such as a delayed poll or
        // the background file list, are dropped.
        if (getActivity() == null) {
            return;
        }

        switch (msg.what) {
            case 0:
                loadLocalIpInfo();
                break;
            case 1:
                // Update connection info
                ConnectionInfo info = (ConnectionInfo) msg.obj;
                updateConnectionInfo(info);

                // Continue to validate
                if (handler != null) {
                    // Each connection info starts its own check 3 s later, and case 2 decides
                    // whether the link has gone quiet.
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
                break;
            case 2:
                // Check connection state

                // Disconnected
                if (!ConnectState.isBusy()
                        && Math.abs(ConnectState.getLastUpdateTime() - System.currentTimeMillis()) >= 3500) {
                    // Reached when ConnectState is not busy and at least 3500 ms have passed since
                    // its last update. For example, a last update at 10000 ms and a now of 13600
                    // ms gives 3600, so the poll stops and the disconnected panel shows.
                    Log.d("HomeFragment","disconnected ------ ");
                    showDisconnectedState();
                    break;
                }

                Log.d("HomeFragment","Recycle to check");
                // Recycle check
                if (handler != null) {
                    // Otherwise the check repeats after 2.5 s. For example, a check that finds a
                    // 3000 ms gap runs again when the gap is 5500 ms.
                    handler.sendEmptyMessageDelayed(2, 2500);
                }

                break;
            case 3:
                // disconnection dialog
                showConnectDialog(getActivity());
                break;
            // Sent 2.5 s after the quit is confirmed, which ends the window in which
            // updateConnectionInfo ignores infos.
            case 4:
                // Reset
                ignoreUpdates = false;
                break;
            case 5:
                loadRecentReceives();
                break;
            case 6:
                // A null list is ignored; an empty list still reaches showRecentReceives and
                // clears the row.
                List<FileItem> items = (List<FileItem>) msg.obj;
                if(items!=null){
                    showRecentReceives(items);
                }
                break;
        }
    }


    /**
     * connection dialog listener
     */
    ConnectDialogListener connectDialogListener = new ConnectDialogListener() {
        @Override
        public void onConfirm() {
            // Marks the quit in ConnectState and switches to the disconnected panel at once,
            // without waiting for the poll.
            ConnectState.setQuitRequested(true);
            showDisconnectedState();

            // Set delay to ignore any connection info changes
            ignoreUpdates = true;
            // For the next 2.5 s updateConnectionInfo returns early, so infos that are still
            // arriving cannot bring back the connected panel; message 4 ends this window.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(4, 2500);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Show connection dialog
     *
     * @param activity
     */
    public void showConnectDialog(Activity activity) {
        // A null activity means the fragment is detached, so no dialog is shown.
        if (activity == null || !(activity instanceof Activity)) {
            return;
        }

        QuitDialog connectDialog = new QuitDialog(activity, connectDialogListener);
        connectDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the ConnectState that onActivityCreated started, then drops this fragment's
        // references to both listeners.
        ConnectState.getInstance().stop();

        if (connectionListener != null) {
            connectionListener = null;
        }

        if (connectDialogListener != null) {
            connectDialogListener = null;
        }

        if (wifiReceiver != null) {
            // unregisterReceiver runs only for a receiver that registerWifiReceiver actually
            // registered.
            getActivity().unregisterReceiver(wifiReceiver);
        }

        EventBus.getDefault().unregister(this);

    }

    ConnectState.ConnectionListener connectionListener = new ConnectState.ConnectionListener() {
        @Override
        public void onConnectionInfo(ConnectionInfo info) {
            if (handler != null) {
                // The info is wrapped in message 1, so the views are touched only from
                // handleMessage.
                handler.obtainMessage(1, info).sendToTarget();
            }
        }
    };

    private void loadLocalIpInfo(){

        // The text comes from ConnectState; message 0 reruns this, including when it is sent from
        // WifiStateReceiver.
        ipInfoView.setText(ConnectState.getLocalIpInfo());
        wanInfoView.setText(ConnectState.getWanInfo());
    }

    /**
     * Client IP of the previous info passed to updateConnectionInfo, or null before the first one.
     */
    private String lastClientIp = null;

    /**
     * Show update connection info
     *
     * @param info
     */
    private void updateConnectionInfo(ConnectionInfo info) {
        // Returns early during the 2.5 s after a confirmed quit.
        if (ignoreUpdates) {
            return;
        }

        final String name = info.name;
        final String clientIp = info.clientIp;

        // Runs only on the switch to the connected panel. It hides the disconnected panel, shows
        // the quit button, shows the IP label only when the info has a name, and marks
        // ConnectState connected.
        if (connectingLayout != null && connectingLayout.getVisibility() != View.VISIBLE) {
            if (disconnectedLayout != null) {
                disconnectedLayout.setVisibility(View.GONE);
            }

            if (quitButton != null) {
                quitButton.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(name)) {
                clientIpView.setVisibility(View.VISIBLE);
            } else {
                clientIpView.setVisibility(View.GONE);
            }

            connectingLayout.setVisibility(View.VISIBLE);
            ConnectState.setConnected(true);
        }

        if (connectingLayout != null && connectingLayout.getVisibility() == View.VISIBLE) {
            // The name is HTML-escaped before it is wrapped in the font tag, so characters like <
            // or & show as text.
            // A label hidden for an info without a name is filled and shown once a name comes.
            if (!TextUtils.isEmpty(name) && (clientIp == null || !clientIp.equals(lastClientIp)
                    || clientIpView.getVisibility() != View.VISIBLE)) {
                String nameUI = "<font color=" + "#199ff4" + ">" + TextUtils.htmlEncode(name) + "</font>";
                // The string resource is formatted with the IP and the coloured name, then parsed
                // with Html.fromHtml so the font colour shows.
                clientIpView.setText(Html.fromHtml(getString(R.string.already_link, clientIp, nameUI)));
                clientIpView.setVisibility(View.VISIBLE);
            }
        }

        // Recorded even when no text was set, so the text changes only when a later info brings a
        // different or null IP, or a name for a hidden label.
        lastClientIp = clientIp;
    }

    /**
     * Show disconnected state
     */
    private void showDisconnectedState() {
        // Acts only while the disconnected panel is hidden, so repeated calls from the poll or the
        // dialog mark ConnectState disconnected just once per switch.
        if (disconnectedLayout != null && disconnectedLayout.getVisibility() != View.VISIBLE) {
            if (connectingLayout != null) {
                connectingLayout.setVisibility(View.GONE);

                if (quitButton != null) {
                    quitButton.setVisibility(View.GONE);
                }
            }

            disconnectedLayout.setVisibility(View.VISIBLE);
            ConnectState.setConnected(false);
        }


    }

    /**
     * Latest received
     */
    private void loadRecentReceives() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs through TaskExecutor; the result comes back as message 6 and is drawn in
                // handleMessage.
                List<FileItem> items = FileListLoader.loadFiles(0, 5);
                handler.obtainMessage(6, items).sendToTarget();
            }
        });
    }

    /**
     * Display receive items
     *
     * @param items
     */
    private void showRecentReceives(List<FileItem> items) {
        // The row is cleared before it is rebuilt, so repeated reloads do not duplicate views;
        // items for which FileItemViews returns null are skipped.
        receiveLayout.removeAllViews();

        for (FileItem item : items) {
            View view = FileItemViews.createView(getActivity(), item);
            if (view != null) {
                receiveLayout.addView(view);
            }
        }
    }

    /**
     * Event callback
     * @param event
     */
    public void onEventMainThread(FileChangedEvent event){
            Log.d("HomeFragment","onEventMainThread revevent");
            // EventBus calls onEventMainThread methods on the main thread; each FileChangedEvent
            // reloads the recent list through message 5.
            handler.sendEmptyMessage(5);
    }

    /**
     * BroadCastReceiver wifi state
     */
    public void registerWifiReceiver() {

        // wifi states
        IntentFilter filter = new IntentFilter();
        // The three actions cover the Wi-Fi link, Wi-Fi on and off, and general connectivity
        // changes, any of which can change the IP text.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //基于Wifi的连接状态
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi连接状态
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态改变，包括数据网络和wifi建立的连接
        wifiReceiver = new WifiStateReceiver();
        getActivity().registerReceiver(wifiReceiver, filter);
    }


    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IP and WAN text is refreshed only while the disconnected panel is showing.
            if (disconnectedLayout != null && disconnectedLayout.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessage(0);
            }
        }
    }

}
