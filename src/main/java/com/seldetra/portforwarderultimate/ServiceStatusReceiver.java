/*
 * Passes status broadcasts to serviceAll.onStatusReceived only while service.active is true, and
 * drops them otherwise.
 */
package com.seldetra.portforwarderultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceStatusReceiver extends BroadcastReceiver {
    final serviceAll service;

    ServiceStatusReceiver(serviceAll service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(service.active==true)
            service.onStatusReceived(intent);
    }
}
