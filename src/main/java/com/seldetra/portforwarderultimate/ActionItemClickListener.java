/*
 * Handles a tap on one row of an ActionPopupWindow: it passes the row's action id to the popup's
 * item listener if one is set, then closes the popup unless that item is sticky.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;

final class ActionItemClickListener implements View.OnClickListener {
    final ActionPopupWindow popup;
    private final int position;
    private final int actionId;

    ActionItemClickListener(ActionPopupWindow popup, int position, int actionId) {
        this.popup = popup;
        this.position = position;
        this.actionId = actionId;
    }

    @Override
    public final void onClick(View view) {
        if(popup.itemClickListener != null)
            popup.itemClickListener.onItemSelected(actionId);
        if(!popup.getItem(position).isSticky())
        {
            // The flag is set before dismiss so that onDismiss can tell a chosen action apart from
            // any other way the popup closed.
            popup.actionClicked = true;
            popup.dismiss();
        }
    }
}
