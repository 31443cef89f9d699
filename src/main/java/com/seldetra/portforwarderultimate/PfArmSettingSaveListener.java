package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class PfArmSettingSaveListener implements DialogInterface.OnClickListener {
    final viewServerPF owner;

    PfArmSettingSaveListener(viewServerPF owner2) {
        owner = owner2;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        boolean flag = owner.dialogFactory.dontShowCheck.isChecked();
        owner.prefs.putBoolean("mssg_settingsarmsertryry", flag);
    }
}
