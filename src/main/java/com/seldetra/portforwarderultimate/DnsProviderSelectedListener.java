/*
 * Copies the selected dynamic DNS provider's update URL into urlEdit. It matches the spinner row's
 * text against providerNames and uses that index into providerUrls, so the two arrays must stay
 * aligned.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class DnsProviderSelectedListener implements AdapterView.OnItemSelectedListener {
    final viewServerDyDNS owner;

    DnsProviderSelectedListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The first call only increments spinnerInitCount and leaves urlEdit untouched. Every
        // later call does the lookup.
        if (owner.spinnerInitCount != 0) {
            TextView textview = (TextView) view;
            int i = 0;
            while (true) {
                if (i >= owner.providerNames.length) {
                    break;
                }

                if (owner.providerNames[i].equals(textview.getText())) {
                    String string = owner.providerUrls[i];
                    // A provider whose URL is the literal custom leaves the field as the user
                    // typed it. No matching name also leaves it unchanged.
                    if (!string.equals("custom"))
                        owner.urlEdit.setText(string);
                    break;
                }

                ++i;
            }
        } else
            owner.spinnerInitCount++;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
