/*
 * On the rule editor, enables forwardHostEdit only while this checkbox is ticked.
 * RulesModeToggleListener also sets forwardHostEdit's enabled state, so whichever runs last
 * decides it.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class RulesFieldToggleListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerPFRules rulesScreen;

    RulesFieldToggleListener(viewServerPFRules viewserverpfrules) {
        rulesScreen = viewserverpfrules;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked)
            rulesScreen.forwardHostEdit.setEnabled(true);
        else
            rulesScreen.forwardHostEdit.setEnabled(false);
    }
}
