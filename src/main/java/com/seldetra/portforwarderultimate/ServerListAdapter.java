/*
 * Renders ServerConfig items as list rows, one row per entry of the list passed to the
 * constructor. That list is also kept in servers so getView can look entries up by position. A row
 * reuses the recycled view when there is one and inflates list_servers otherwise.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ServerListAdapter extends ArrayAdapter {

	private ArrayList servers;
	
	public ServerListAdapter(Context context, ArrayList servers) {
		super(context, R.layout.list_servers, servers);
		this.servers = servers;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_servers, null);
        }
        ServerConfig o = (ServerConfig)servers.get(position);
        // A null entry leaves the row as it was inflated or reused.
        if (o != null) {
        	TextView t1 = (TextView) v.findViewById(R.id.text1);
        	TextView t2 = (TextView) v.findViewById(R.id.text2);
        	// Type pf1 shows the name, the running state and the rule count, for example "started
        	// - rules 3", with the portf icon. Type dydns1 shows only "started" or "stopped", with
        	// the ddns icon.
        	if (o.type.equals("pf1"))
        	{
				ImageView icon = (ImageView) v.findViewById(R.id.imgserver);
				
				if (t1 != null)
					t1.setText(o.name);
				if (t2 != null) {
					if(o.running)
						t2.setText("started - rules "+o.rules.size());
					else
						t2.setText("stopped - rules "+o.rules.size());
				}
				
				if (icon != null) {
					icon.setImageResource(R.drawable.portf_icon);
				}
			}
        	else if (o.type.equals("dydns1"))
        	{
				ImageView icon = (ImageView) v.findViewById(R.id.imgserver);
				
				if (t1 != null)
					t1.setText(o.name);
				if (t2 != null) {
					if(o.running)
						t2.setText("started");
					else
						t2.setText("stopped");
				}
				
				if (icon != null) {
					icon.setImageResource(R.drawable.ddns_icon);
				}
			}
        }

        return v;
    }
}
