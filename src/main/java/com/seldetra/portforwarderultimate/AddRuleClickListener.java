/*
 * Handles the add-rule button on the port-forwarding server screen. It either shows a rule-limit
 * dialog or opens the rule editor for a new rule of this server.
 */
package com.seldetra.portforwarderultimate;

import android.content.Intent;
import android.view.View;

final class AddRuleClickListener implements View.OnClickListener {
    final viewServerPF owner;

    AddRuleClickListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // With autoStart set and three or more entries already in currentEntries, only the limit
        // dialog is shown and no editor opens.
        if (DataAccess.getInstance().autoStart && DataAccess.getInstance().currentEntries.size() >= 3) {
            owner.dialogFactory.showRuleLimitDialog(owner);
        } else {
            // Marks the owner's rule list as possibly changed before the editor starts.
            owner.rulesChanged = true;
            Intent intent = new Intent(owner, viewServerPFRules.class);
            intent.putExtra("_server_uniqueid", owner.serverId);
            // The add path passes an empty rule id, while RuleMenuActionListener's edit path
            // passes the rule's name.
            intent.putExtra("_rules_uniqueid", "");
            owner.startActivity(intent);
        }
    }
}
