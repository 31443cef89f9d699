/*
 * Forwards every broadcast the main screen registers for to viewMain.onStatusReceived and ignores
 * what the intent holds.
 */
package com.seldetra.portforwarderultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainStatusReceiver extends BroadcastReceiver {
    final viewMain owner;

    MainStatusReceiver(viewMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Status and command broadcasts both change what the list and the log show.
        owner.onStatusReceived();
    }
}
