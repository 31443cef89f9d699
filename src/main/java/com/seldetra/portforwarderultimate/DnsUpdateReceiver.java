/*
 * Passes every broadcast it receives to the viewer's onUpdateReceived without checking it. The
 * IntentFilter used at registration decides which broadcasts arrive.
 */
package com.seldetra.portforwarderultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DnsUpdateReceiver extends BroadcastReceiver {
    final viewServerDyDNS viewer;

    DnsUpdateReceiver(viewServerDyDNS dyDNS) {
        viewer = dyDNS;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        viewer.onUpdateReceived(intent);
    }
}
