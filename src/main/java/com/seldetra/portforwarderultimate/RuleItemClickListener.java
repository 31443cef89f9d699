/*
 * When a forwarding rule in the owner's list is tapped, opens an action popup with Edit and Delete
 * entries anchored to that row.
 */
package com.seldetra.portforwarderultimate;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;

final class RuleItemClickListener implements AdapterView.OnItemClickListener {
    final viewServerPF owner;

    RuleItemClickListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // The position is stored on the owner because RuleMenuActionListener later reads
        // selectedPosition to find the rule.
        owner.selectedPosition = position;
        ActionPopupWindow actionpopupwindow = new ActionPopupWindow(owner);
        // Each icon is a state list built from an unselected and a selected drawable.
        StateListDrawable statelistdrawable = owner.viewFactory.stateListDrawable(owner.getResources().getDrawable(R.drawable.settings_unsel), owner.getResources().getDrawable(R.drawable.settings_sel));
        // RuleMenuActionListener switches on the ids 1 (Edit) and 2 (Delete), so these ids must
        // stay in step with it.
        ActionItem actionitem = new ActionItem(1, "Edit", statelistdrawable);
        actionpopupwindow.addItem(actionitem);
        StateListDrawable statelistdrawable1 = owner.viewFactory.stateListDrawable(owner.getResources().getDrawable(R.drawable.delete_unsel), owner.getResources().getDrawable(R.drawable.delete_sel));
        actionitem = new ActionItem(2, "Delete", statelistdrawable1);
        actionpopupwindow.addItem(actionitem);
        actionpopupwindow.setItemClickListener(new RuleMenuActionListener(this));
        actionpopupwindow.show(view);

    }
}
