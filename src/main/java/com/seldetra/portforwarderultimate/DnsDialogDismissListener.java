package com.seldetra.portforwarderultimate;

import android.app.Dialog;
import android.content.DialogInterface;

final class DnsDialogDismissListener
    implements DialogInterface.OnDismissListener
{

    final viewServerDyDNS owner;
    private final Dialog dialog;

    DnsDialogDismissListener(viewServerDyDNS dyDNS1, Dialog dialog1)
    {
        owner = dyDNS1;
        
        dialog = dialog1;
    }

    public final void onDismiss(DialogInterface dialoginterface)
    {
    	try
    	{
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
