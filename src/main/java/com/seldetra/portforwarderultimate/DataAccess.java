/*
 * Application subclass kept as a static singleton that holds state shared between screens. It
 * keeps the server list with its ListView and the rule list of one chosen server with a second
 * ListView. refreshList reloads the servers, marks those with a live handler in the running
 * service, sorts them and rebinds the first list. showEntriesFor selects one server's rules and
 * rebinds the second list. Both views must be created through their init methods before any
 * refresh call.
 */
package com.seldetra.portforwarderultimate;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DataAccess extends Application{
	
	/**
	 * Assigned in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static DataAccess sInstance;

	
	public serviceAll service = null;
	
	public File dataDir = new File("");
	public String filesPath = "";
	public String iptablesPath = "";
	public boolean useSystemIptables = false;
	public boolean autoStart = true;
	public boolean enabled = true;
	
	public String appKey = "YOUR_APP_ID";
	
	public boolean loading = false;
	
	ArrayList entries = new ArrayList();
	ListView listView;
	
	ArrayList items = new ArrayList();
	ListView secondListView;
	ArrayList currentEntries = new ArrayList();
	
	public static DataAccess getInstance(){
		return sInstance;
	}
	
	/**
	 * Must run before refreshList, which sets its adapter on this view.
	 */
	public final void initListView (Context context){
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);		
		listView.setBackgroundColor(1685090416);
	}
	
	public final void showEntriesFor (Context context, String servername){
		boolean found = false;
		if(!servername.equals("")){
			// The loop does not stop at a match, so with duplicate ids the last matching server's
			// rules are shown.
			for(int i = 0; i < entries.size(); i++){
				ServerConfig entry2 = (ServerConfig)entries.get(i);
				if(entry2.uniqueId.equals(servername)){
					// The same list object as the server's rules, not a copy; an empty or unknown
					// name gives a fresh empty list instead.
					currentEntries = entry2.rules;
					found = true;
				}
			}
			if(!found) currentEntries = new ArrayList();
		} else {
			currentEntries = new ArrayList();
		}
		UserListAdapter myAdapter = new UserListAdapter(context, currentEntries);
		secondListView.setAdapter(myAdapter);
		secondListView.invalidate();
	}
	
	
	public final void refreshList (Context context){
		entries = NetworkUtils.loadAllData(context).servers;
		
		if(service!=null){
			for(int i = 0; i < entries.size(); i++){
				ServerConfig entry2 = (ServerConfig)entries.get(i);
				// A server is marked running only when a thread with the same uniqueId has a
				// running handler for its type, pf1 or dydns1; servers of any other type are never
				// marked.
				for(int i2 = 0; i2 < service.serverThreads.size(); i2++){
					ServerRunner entry3 = (ServerRunner)service.serverThreads.get(i2);
					if(entry2.uniqueId.equals(entry3.server.uniqueId)){
						boolean found = false;
						if(entry3.server.type.equals("pf1"))
							found = entry3.pfHandler.running;
						else if(entry3.server.type.equals("dydns1"))
							found = entry3.dnsHandler.running;
						if(found)
							entry2.running = true;
					}
				}
			}
		}
				
		Collections.sort(entries, new ServerNameComparator(this));
		ServerListAdapter myAdapter = new ServerListAdapter(context, entries);
		listView.setAdapter(myAdapter);
		listView.invalidate();
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		sInstance = this;
		
	}
	
	public final void initSecondListView (Context context){
		secondListView = new ListView(context);
		secondListView.setCacheColorHint(Color.TRANSPARENT);
		secondListView.setBackgroundColor(1685090416);
	}
	
	public final void refreshSecondList (Context context){
		UserListAdapter myAdapter = new UserListAdapter(context, currentEntries);
		secondListView.setAdapter(myAdapter);
		secondListView.invalidate();
	}
}
