/*
 * Passes command broadcasts to serviceAll.onCommandReceived only while service.active is true.
 * Broadcasts that arrive while it is inactive are dropped.
 */
package com.seldetra.portforwarderultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceCommandReceiver extends BroadcastReceiver {
    final serviceAll service;

    ServiceCommandReceiver(serviceAll service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(service.active==true)
            service.onCommandReceived(intent);
    }
}
