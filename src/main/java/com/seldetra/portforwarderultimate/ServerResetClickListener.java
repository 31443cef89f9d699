/*
 * Dialog button handler that calls the owner's resetServer. It ignores the dialog and which button
 * was pressed.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class ServerResetClickListener implements DialogInterface.OnClickListener {
    final viewServerPF owner;

    ServerResetClickListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        owner.resetServer();
    }
}
