/*
 * When the dialog is dismissed, stops the owner's updater, unregisters its statusReceiver and
 * dismisses the dialog.
 */
package com.seldetra.portforwarderultimate;

import android.app.Dialog;
import android.content.DialogInterface;

final class DnsDialogDismissListener
    implements DialogInterface.OnDismissListener
{

    final viewServerDyDNS owner;
    private final Dialog dialog;

    DnsDialogDismissListener(viewServerDyDNS owner, Dialog dialog)
    {
        this.owner = owner;
        
        this.dialog = dialog;
    }

    public final void onDismiss(DialogInterface dialoginterface)
    {
    	try
    	{
    		// Each step is guarded separately, so a null updater or an unregistered receiver
    		// doesn't block the steps after it.
    		owner.updater.stop();
    	}catch(Exception ex) {;}
    	try
    	{
    		owner.unregisterReceiver(owner.statusReceiver);
    	}catch(Exception ex) {;}
    	try
    	{
    		dialog.dismiss();
    	}catch(Exception ex) {;}
    }
}
