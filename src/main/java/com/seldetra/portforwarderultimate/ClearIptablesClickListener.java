/*
 * Asks for confirmation before all NAT rules are cleared. Only the OK button does anything,
 * handing off to ClearIptablesConfirmListener. Cancelling or backing out just closes the dialog.
 */
package com.seldetra.portforwarderultimate;

import android.app.AlertDialog;
import android.view.View;

final class ClearIptablesClickListener implements View.OnClickListener {
    final viewServerPF owner;

    ClearIptablesClickListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        (new AlertDialog.Builder(owner)).setTitle("Information").setMessage("This will clear all rules in your iptables. Are you sure you want to continue?").setPositiveButton(android.R.string.ok, new ClearIptablesConfirmListener(this)).setCancelable(true).create().show();
    }
}
