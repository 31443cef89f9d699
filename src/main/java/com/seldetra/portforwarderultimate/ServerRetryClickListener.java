/*
 * Dialog button handler that calls the owner's saveServer again. Its dialog and button arguments
 * are unused.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class ServerRetryClickListener implements DialogInterface.OnClickListener {
    final viewServerPF owner;

    ServerRetryClickListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        owner.saveServer();
    }
}
