/*
 * Closes a dialog on the dynamic DNS screen, first unregistering the owner's statusReceiver.
 */
package com.seldetra.portforwarderultimate;

import android.app.Dialog;
import android.view.View;

final class DismissReceiverClickListener implements View.OnClickListener
{
    final viewServerDyDNS owner;
    private final Dialog dialog;

    DismissReceiverClickListener(viewServerDyDNS owner, Dialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void onClick(View view)
    {
        try
        {
            // Each step has its own empty catch. If the receiver is not registered,
            // unregisterReceiver throws, and the dialog still closes.
            owner.unregisterReceiver(owner.statusReceiver);
        } catch(Exception e)
        {
        }
        try
        {
            dialog.dismiss();
        }catch(Exception e)
        {
        }
    }
}
