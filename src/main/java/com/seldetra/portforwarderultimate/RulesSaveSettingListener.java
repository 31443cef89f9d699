/*
 * On the dialog button, writes the rule editor dialogFactory's don't-show checkbox state into the
 * editor's prefs under its message key.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class RulesSaveSettingListener implements DialogInterface.OnClickListener {
    final viewServerPFRules rulesScreen;

    RulesSaveSettingListener(viewServerPFRules viewserverpfrules) {
        rulesScreen = viewserverpfrules;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        rulesScreen.prefs.putBoolean("mssg_settingspfrulesaesfw", rulesScreen.dialogFactory.dontShowCheck.isChecked());
    }
}
