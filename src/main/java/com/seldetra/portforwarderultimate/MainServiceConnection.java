/*
 * Connects viewMain to serviceAll: once bound, the service object is handed to the screen, and on
 * disconnect the shared reference in DataAccess is cleared.
 */
package com.seldetra.portforwarderultimate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class MainServiceConnection implements ServiceConnection {
    final viewMain owner;

    MainServiceConnection(viewMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast holds because serviceAll.onBind always returns a ServiceBinder.
        owner.onServiceConnected(((ServiceBinder) ibinder).getService());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the shared reference is cleared; the screen's receiver stays registered.
        DataAccess.getInstance().service = null;
    }
}
