/*
 * Keeps the network name field and its SSID and BSSID fill buttons on the dynamic DNS screen
 * enabled only while the checkbox is ticked. Unticking disables all three together.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class DnsFieldsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS owner;

    DnsFieldsToggleListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked) {
            owner.wifiNameEdit.setEnabled(true);
            owner.bssidButton.setEnabled(true);
            owner.ssidButton.setEnabled(true);
        } else {
            owner.wifiNameEdit.setEnabled(false);
            owner.bssidButton.setEnabled(false);
            owner.ssidButton.setEnabled(false);
        }
    }
}
