/*
 * Receives connectivity-change broadcasts for DynDnsUpdater. While the config asks for it and the
 * updater is running, it logs the change and calls startUpdate, which may still refuse if an
 * update is busy.
 */
package com.seldetra.portforwarderultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {
	
    final DynDnsUpdater updater;

    ConnectivityReceiver(DynDnsUpdater updater) {
        super();
        this.updater = updater;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
    	if(updater.config.updateOnConnectivityChange && updater.running) {
            updater.sendUpdateBroadcast("Connectivity change...", "");
            updater.startUpdate();
        }
    }

}
