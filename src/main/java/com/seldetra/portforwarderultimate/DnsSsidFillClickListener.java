/*
 * Fills the dynamic DNS screen's network name field with the SSID that NetworkUtils.getWifiSsid
 * reports for the current connection.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;

final class DnsSsidFillClickListener implements View.OnClickListener {
    final viewServerDyDNS owner;

    DnsSsidFillClickListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String ssid = NetworkUtils.getWifiSsid(owner);
        // A null SSID clears the field and shows an error asking the user to connect to Wi-Fi
        // first.
        if (ssid != null) {
            owner.wifiNameEdit.setText(ssid);
        } else {
            owner.wifiNameEdit.setText("");
            NetworkUtils.showMessageDialog(owner, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the SSID for the current network.");
        }
    }
}
