/*
 * Handles the No button of the rules screen's save prompt by closing that screen, so the edits
 * made there are dropped.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class DiscardRuleOnNoListener implements DialogInterface.OnClickListener {
    final viewServerPFRules rulesScreen;

    DiscardRuleOnNoListener(viewServerPFRules viewserverpfrules) {
        rulesScreen = viewserverpfrules;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // finish is called without saving anything first.
        rulesScreen.finish();
    }
}
