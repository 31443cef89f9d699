/*
 * onCreate sets the iptables paths, starts and binds serviceAll, and builds a vertical layout of
 * the add-button bar, the server list and the log. Once the service is bound, onServiceConnected
 * registers for status and command broadcasts, and each one refreshes the list and redraws the log
 * from the service. Row taps open a popup whose actions come back here as sendCommand or
 * openEditor calls.
 */
package com.seldetra.portforwarderultimate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The start screen. It lists the saved servers with their state, adds new ones, starts, stops and
 * edits them through a popup, and shows the log that serviceAll keeps.
 */
public class viewMain extends Activity {
    /**
     * Views built once in onCreate; serverList is the ListView that DataAccess holds, not one made
     * by this screen.
     */
    LinearLayout rootLayout;
    LinearLayout topLayout;
    LinearLayout buttonBarContainer;
    LinearLayout buttonBar;
    ListView serverList;
    TextView logView;

    ViewFactory viewFactory = new ViewFactory();
    MainServiceConnection serviceConnection = new MainServiceConnection(this);
    MainStatusReceiver statusReceiver = new MainStatusReceiver(this);

    /**
     * Result of the iptables check at start, passed on to the port forwarder editor.
     */
    boolean armIptablesAvailable;
    boolean cleanStart;
    /**
     * Written by ServerItemClickListener on each tap and read by ServerMenuActionListener when an
     * action is picked.
     */
    int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The built-in iptables is extracted into the files folder, and the runners run it from
        // there unless the system one is used.
        DataAccess.getInstance().filesPath = getFilesDir() + "/";
        // Built from filesPath, so filesPath has to be set first.
        DataAccess.getInstance().iptablesPath = DataAccess.getInstance().filesPath + "iptables_armv5";
        armIptablesAvailable = NetworkUtils.checkIptables(this);

        // Checked before starting the service: only a clean start runs the servers marked
        // startDirectly, once the service is bound.
        cleanStart = !NetworkUtils.isServiceRunning(this);
        startService(new Intent(this, serviceAll.class));
        // startService keeps the service alive after this screen unbinds; with bindService alone
        // it would end when the screen goes away.
        bindService(new Intent(this, serviceAll.class), serviceConnection, BIND_AUTO_CREATE);

        rootLayout = viewFactory.createLinearLayout(this);
        rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);

        topLayout = viewFactory.createLinearLayout(this);
        ButtonBarBuilder buttonBarBuilder = new ButtonBarBuilder();
        // The container takes topLayout's layout parameters but is added to it only below, once
        // its buttons are in.
        buttonBarContainer = buttonBarBuilder.build(this, topLayout, getWindowManager());
        buttonBar = (LinearLayout) buttonBarContainer.findViewById(R.id.linearLayout_buttonbar_1);
        buttonBar.addView(viewFactory.createWeightedLayout(this));
        buttonBar.addView(viewFactory.createImageButtonWithLabel(this, "Add port forwarder",
                R.drawable.add_unsel, R.drawable.add_sel, new AddServerClickListener(this, "pf1")));
        buttonBar.addView(viewFactory.createWeightedLayout(this));
        buttonBar.addView(viewFactory.createImageButtonWithLabel(this, "Add dynamic DNS",
                R.drawable.add_unsel, R.drawable.add_sel, new AddServerClickListener(this, "dydns1")));
        buttonBar.addView(viewFactory.createWeightedLayout(this));
        topLayout.addView(buttonBarContainer);
        rootLayout.addView(topLayout);

        // The list and the log share the rest of the screen.
        DataAccess.getInstance().initListView(this);
        serverList = DataAccess.getInstance().listView;
        // Height 0 with weight 1, the same as the log's scroll view, so each gets half of the
        // height the bar leaves.
        serverList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        serverList.setOnItemClickListener(new ServerItemClickListener(this));
        rootLayout.addView(serverList);

        rootLayout.addView(viewFactory.createLargeTextView(this, "Log"));
        ScrollView scrollView = viewFactory.createScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        logView = viewFactory.createTextView(this, "");
        scrollView.addView(logView);
        rootLayout.addView(scrollView);

        setContentView(rootLayout);
        // This first fill comes before the service is bound; onServiceConnected refreshes again.
        DataAccess.getInstance().refreshList(this);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only after the service connects, so a screen closed before
        // that makes unregisterReceiver throw IllegalArgumentException, which is ignored here.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
        }
        // Unbinding does not stop the service, since it was also started with startService.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * The service's receivers are registered by now, so the screen's receiver comes after them and
     * sees the log and the runners already updated.
     */
    final void onServiceConnected(serviceAll service) {
        // Set before the receiver is registered, so onStatusReceived can read service.log when the
        // first broadcast arrives.
        DataAccess.getInstance().service = service;
        IntentFilter filter = new IntentFilter(getResources().getString(R.string.package_name) + "update");
        // The command action is included so the "done" broadcast after a start or stop refreshes
        // this screen as well.
        filter.addAction(getResources().getString(R.string.package_name) + "command");
        registerReceiver(statusReceiver, filter);

        if (cleanStart) {
            // Cleared before sending, so a later reconnect of the same screen does not start these
            // servers a second time.
            cleanStart = false;
            for (ServerConfig server : NetworkUtils.loadAllData(this).servers) {
                if (server.startDirectly)
                    sendCommand("start", server.uniqueId);
            }
        }
        // Draws the list and the log once now, as nothing may have been broadcast yet.
        onStatusReceived();
    }

    final void onStatusReceived() {
        DataAccess.getInstance().refreshList(this);
        // The whole log is formatted again on every broadcast.
        logView.setText(NetworkUtils.formatLog(DataAccess.getInstance().service.log));
    }

    final void sendCommand(String command, String serverId) {
        // Both the service and this screen receive this broadcast: the service acts on start or
        // stop, the screen only refreshes.
        Intent intent = new Intent(getResources().getString(R.string.package_name) + "command");
        intent.putExtra("command", command);
        intent.putExtra("server_uniqueid", serverId);
        sendBroadcast(intent);
    }

    /**
     * An empty serverId opens the editor for a new server.
     */
    final void openEditor(String type, String serverId) {
        Intent intent;
        // Any type other than "dydns1" opens the port forwarder editor, and only that editor gets
        // the iptables flag.
        if (type.equals("dydns1")) {
            intent = new Intent(this, viewServerDyDNS.class);
        } else {
            intent = new Intent(this, viewServerPF.class);
            intent.putExtra("_isarmiptablesavailable", armIptablesAvailable);
        }
        intent.putExtra("_server_uniqueid", serverId);
        startActivity(intent);
    }
}
