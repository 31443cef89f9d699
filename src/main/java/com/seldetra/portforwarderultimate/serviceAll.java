/*
 * Keeps the live ServerRunner objects and the status log for the whole app. The receivers
 * registered in onCreate feed onCommandReceived and onStatusReceived, and each start or stop
 * itself is handed to a new thread through ServerCommandRunnable. viewMain binds to the service
 * and reads log through DataAccess.
 */
package com.seldetra.portforwarderultimate;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs the servers. Commands arrive as broadcasts on package_name + "command" with the extras
 * "command" ("start" or "stop") and "server_uniqueid"; "done" follows on the same action when a
 * start or stop has run. The runners' status broadcasts on package_name + "update" are kept in log,
 * in the form NetworkUtils.formatLog reads.
 */
public class serviceAll extends Service {
	
	/**
	 * One entry per started runner, in start order; several entries can share a server id when
	 * start is sent twice.
	 */
	public ArrayList serverThreads = new ArrayList();
	/**
	 * Grows for the life of the service; each entry maps the five status keys to strings.
	 */
	public ArrayList log = new ArrayList();
	/**
	 * True between onCreate and onDestroy.
	 */
	public boolean active = false;
	
	ServiceCommandReceiver commandReceiver = new ServiceCommandReceiver(this);
	ServiceStatusReceiver statusReceiver = new ServiceStatusReceiver(this);
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Both receivers live until onDestroy, so commands are handled even while no screen is
		// bound.
		registerReceiver(commandReceiver, new IntentFilter(getResources().getString(R.string.package_name) + "command"));
		registerReceiver(statusReceiver, new IntentFilter(getResources().getString(R.string.package_name) + "update"));
		active = true;
	}
	
	@Override
	public void onDestroy() {
		active = false;
		unregisterReceiver(commandReceiver);
		unregisterReceiver(statusReceiver);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// A new binder on each bind; MainServiceConnection gets this service object from it.
		return new ServiceBinder(this);
	}
	
	/**
	 * start runs the saved server with this id, stop ends its runners. The iptables script and the
	 * first dynamic DNS steps run on a thread of their own, not on the main thread.
	 */
	public final void onCommandReceived(Intent intent) {
		String serverId = intent.getStringExtra("server_uniqueid");
		
		if(intent.getStringExtra("command").equals("start")) {
			// The list is loaded from storage on each command, so a start uses the server as last
			// saved, not the copy a screen shows.
			for(ServerConfig server : NetworkUtils.loadAllData(this).servers) {
				if(server.uniqueId.equals(serverId)) {
					ServerRunner runner = new ServerRunner(this, server);
					// Added before its thread starts, so a stop that arrives right after still
					// finds it.
					serverThreads.add(runner);
					new Thread(new ServerCommandRunnable(runner, true)).start();
				}
			}
		} else if(intent.getStringExtra("command").equals("stop")) {
			// Stops every runner with this id; an id with no runners changes nothing.
			removeRunners(serverId, true);
		}
	}
	
	public final void onStatusReceived(Intent intent) {
		HashMap entry = new HashMap();
		// A missing time becomes "0".
		entry.put("time", "" + intent.getLongExtra("time", 0));
		entry.put("server_name", intent.getStringExtra("server_name"));
		entry.put("connection_ip", intent.getStringExtra("connection_ip"));
		entry.put("data_type", intent.getStringExtra("data_type"));
		entry.put("data_message", intent.getStringExtra("data_message"));
		log.add(entry);
		
		// error_stop: the runner has stopped itself, so it no longer counts as running.
		if("error_stop".equals(intent.getStringExtra("data_type")))
			removeRunners(intent.getStringExtra("server_uniqueid"), false);
	}
	
	private void removeRunners(String serverId, boolean stop) {
		// The iterator's own remove is used because the list changes while it is walked; calling
		// remove on the list would make the next step throw ConcurrentModificationException.
		for(Iterator iterator = serverThreads.iterator(); iterator.hasNext();) {
			ServerRunner runner = (ServerRunner)iterator.next();
			if(runner.server.uniqueId.equals(serverId)) {
				iterator.remove();
				if(stop)
					new Thread(new ServerCommandRunnable(runner, false)).start();
			}
		}
	}
}
