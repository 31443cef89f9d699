/*
 * Carries out the popup choice for the rule at the owner's selectedPosition. Id 1 opens the rule
 * editor for that rule. Id 2 removes it from the shared currentEntries list and refreshes the
 * list. Any other id does nothing.
 */
package com.seldetra.portforwarderultimate;

import android.content.Intent;

import java.util.Iterator;

final class RuleMenuActionListener implements OnActionItemSelectedListener {
    final RuleItemClickListener parent;

    RuleMenuActionListener(RuleItemClickListener ruleItemClickListener) {
        parent = ruleItemClickListener;
    }

    @Override
    public final void onItemSelected(int actionId) {
        if (actionId == 1) {
            parent.owner.rulesChanged = true;
            // currentEntries is indexed by the stored position, so the list must not have changed
            // since the tap.
            ForwardRule forwardrule = (ForwardRule) DataAccess.getInstance().currentEntries.get(parent.owner.selectedPosition);
            Intent intent = new Intent(parent.owner, viewServerPFRules.class);
            intent.putExtra("_server_uniqueid", parent.owner.serverId);
            intent.putExtra("_rules_uniqueid", forwardrule.name);
            parent.owner.startActivity(intent);
        } else if (actionId == 2) {
            parent.owner.rulesChanged = true;
            ForwardRule forwardrule = (ForwardRule) DataAccess.getInstance().currentEntries.get(parent.owner.selectedPosition);
            ForwardRule forwardrule1;
            // Deletion matches by name, so every entry with that name is removed, not just the
            // tapped one. Removing through the iterator avoids a ConcurrentModificationException.
            for (Iterator iterator = DataAccess.getInstance().currentEntries.iterator(); iterator.hasNext(); ) {
                forwardrule1 = (ForwardRule) iterator.next();
                if (forwardrule1.name.equals(forwardrule.name))
                    iterator.remove();
            }
            DataAccess.getInstance().refreshSecondList(parent.owner);
        }
    }
}
