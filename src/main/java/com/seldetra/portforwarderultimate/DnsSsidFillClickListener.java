package com.seldetra.portforwarderultimate;

import android.net.wifi.WifiManager;
import android.view.View;

final class DnsSsidFillClickListener implements View.OnClickListener {
    final viewServerDyDNS owner;

    DnsSsidFillClickListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String ssid = ((WifiManager) owner.getSystemService("wifi")).getConnectionInfo().getSSID();
        // the platform quotes a name it can read as text and gives a placeholder when not connected
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        if (ssid != null && !ssid.equals("<unknown ssid>")) {
            owner.wifiNameEdit.setText(ssid);
        } else {
            owner.wifiNameEdit.setText("");
            NetworkUtils.showMessageDialog(owner, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the SSID for the current network.");
        }
    }
}
