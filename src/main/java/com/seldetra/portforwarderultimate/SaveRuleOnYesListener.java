/*
 * Handles the Yes button of the rules screen's save prompt by calling the screen's saveRule.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class SaveRuleOnYesListener implements DialogInterface.OnClickListener {
    final viewServerPFRules rulesScreen;

    SaveRuleOnYesListener(viewServerPFRules viewserverpfrules) {
        rulesScreen = viewserverpfrules;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        rulesScreen.saveRule();
    }
}
