/*
 * Switches the rule editor between two input modes. When ticked, the add and remove command fields
 * are editable and the port and forwarding fields are disabled. When unticked, it is the reverse.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class RulesModeToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final viewServerPFRules rulesScreen;

    RulesModeToggleListener(viewServerPFRules viewserverpfrules) {
        rulesScreen = viewserverpfrules;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        // Only enabled states change. Text already typed into fields that become disabled stays in
        // place.
        if (isChecked) {
            rulesScreen.addCommandEdit.setEnabled(true);
            rulesScreen.removeCommandEdit.setEnabled(true);
            rulesScreen.sourcePortEdit.setEnabled(false);
            rulesScreen.destPortEdit.setEnabled(false);
            rulesScreen.forwardExternalCheck.setEnabled(false);
            rulesScreen.forwardHostEdit.setEnabled(false);
        } else {
            rulesScreen.addCommandEdit.setEnabled(false);
            rulesScreen.removeCommandEdit.setEnabled(false);
            rulesScreen.sourcePortEdit.setEnabled(true);
            rulesScreen.destPortEdit.setEnabled(true);
            rulesScreen.forwardExternalCheck.setEnabled(true);
            rulesScreen.forwardHostEdit.setEnabled(true);
        }
    }
}
