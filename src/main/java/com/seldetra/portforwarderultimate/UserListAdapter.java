/*
 * Renders ForwardRule items as rows of list_users, reusing a recycled view when one is given and
 * inflating a new one otherwise. Each row shows the rule's note, a summary of where its port goes,
 * and a fixed user icon.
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

public final class UserListAdapter extends ArrayAdapter {

	private ArrayList rules;
	
	public UserListAdapter(Context context, ArrayList rules) {
		super(context, R.layout.list_users, rules);
		this.rules = rules;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_users, null);
        }
        ForwardRule o = (ForwardRule)rules.get(position);
        // A null entry leaves the row as it was inflated or reused.
        if (o != null) {
                TextView t1 = (TextView) v.findViewById(R.id.text1);
                TextView t2 = (TextView) v.findViewById(R.id.text2);
               ImageView icon = (ImageView) v.findViewById(R.id.imgserver);

                if (t1 != null)
                	t1.setText(o.note);
                if (t2 != null) {
                	// A custom rule shows fixed text instead of ports. Otherwise useDnat decides
                	// whether the target host appears, for example "Port 8080 -> host:80" against
                	// "Port 8080 -> 80".
                	if (o.customRule) {
                    	t2.setText("Using custom commands");
                	} else {
                		if (o.useDnat)
                			t2.setText("Port "+o.sourcePort+" -> "+o.destHost+":"+o.destPort);
                		else
                    		t2.setText("Port "+o.sourcePort+" -> "+o.destPort);
                	}
                }
               if (icon != null) {
                    icon.setImageResource(R.drawable.user);
               }
        }
        return v;
    }
}
