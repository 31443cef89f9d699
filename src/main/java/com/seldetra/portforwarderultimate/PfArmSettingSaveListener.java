/*
 * On the dialog button, writes the state of the factory's don't-show checkbox into the owner's
 * prefs under its message key.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class PfArmSettingSaveListener implements DialogInterface.OnClickListener {
    final viewServerPF owner;

    PfArmSettingSaveListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        owner.prefs.putBoolean("mssg_settingsarmsertryry", owner.dialogFactory.dontShowCheck.isChecked());
    }
}
