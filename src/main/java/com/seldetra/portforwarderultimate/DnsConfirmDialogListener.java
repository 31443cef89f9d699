/*
 * Dialog button handler that saves the dynamic DNS server by calling the owner's saveDynDns. It
 * ignores which button triggered it.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class DnsConfirmDialogListener implements DialogInterface.OnClickListener {
    final viewServerDyDNS owner;

    DnsConfirmDialogListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.saveDynDns();
    }
}
