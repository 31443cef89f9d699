/*
 * Fills the port-forwarding screen's network name field with the BSSID of the currently connected
 * Wi-Fi access point.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

final class PfBssidFillClickListener implements View.OnClickListener {
    final viewServerPF owner;

    PfBssidFillClickListener(viewServerPF pfOwner) {
        this.owner = pfOwner;
    }

    @Override
    public final void onClick(View view) {
        String bssid = ((WifiManager) owner.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
        // A null BSSID means no Wi-Fi connection. The field is then cleared and an error dialog
        // asks the user to connect first.
        if (bssid != null) {
            owner.wifiNameEdit.setText(bssid);
        } else {
            owner.wifiNameEdit.setText("");
            NetworkUtils.showMessageDialog(owner, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the BSSID for the current network.");
        }
    }
}
