/*
 * On the port-forwarding screen, enables the network name field and its SSID and BSSID fill
 * buttons only while the checkbox is ticked. Unticking disables all three together.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class PfFieldsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerPF owner;

    PfFieldsToggleListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked) {
            owner.wifiNameEdit.setEnabled(true);
            owner.ssidButton.setEnabled(true);
            owner.bssidButton.setEnabled(true);
        } else {
            owner.wifiNameEdit.setEnabled(false);
            owner.ssidButton.setEnabled(false);
            owner.bssidButton.setEnabled(false);
        }
    }
}
