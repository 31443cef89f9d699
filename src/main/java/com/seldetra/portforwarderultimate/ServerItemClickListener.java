/*
 * Opens the action popup for a tapped server row. It records the row position on viewMain, builds
 * a two-item popup whose first label reflects whether the server runs, and hands the choice to
 * ServerMenuActionListener.
 */
package com.seldetra.portforwarderultimate;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;

final class ServerItemClickListener implements AdapterView.OnItemClickListener {
    final viewMain owner;

    ServerItemClickListener(viewMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // Stored on the screen because the menu listener reads the row later, when the user picks
        // an action.
        owner.selectedPosition = position;
        // The list position indexes DataAccess entries directly, so the rows must be in the same
        // order as entries.
        ServerConfig serverconfig = (ServerConfig) DataAccess.getInstance().entries.get(position);
        ActionPopupWindow actionpopupwindow = new ActionPopupWindow(owner);
        StateListDrawable statelistdrawable = owner.viewFactory.stateListDrawable(owner.getResources().getDrawable(R.drawable.add_unsel), owner.getResources().getDrawable(R.drawable.add_sel));
        // Id 1 is start or stop and id 2 is edit; ServerMenuActionListener dispatches on these
        // numbers. The label is fixed now, so it shows the state at the moment of the tap.
        ActionItem actionitem = new ActionItem(1, serverconfig.running ? "Stop" : "Start", statelistdrawable);
        actionpopupwindow.addItem(actionitem);
        StateListDrawable statelistdrawable1 = owner.viewFactory.stateListDrawable(owner.getResources().getDrawable(R.drawable.settings_unsel), owner.getResources().getDrawable(R.drawable.settings_sel));
        actionitem = new ActionItem(2, "Edit", statelistdrawable1);
        actionpopupwindow.addItem(actionitem);
        // The listener gets this object, through which it reaches viewMain and the stored
        // position.
        actionpopupwindow.setItemClickListener(new ServerMenuActionListener(this));
        // The popup is anchored to the tapped row's view.
        actionpopupwindow.show(view);
    }
}
