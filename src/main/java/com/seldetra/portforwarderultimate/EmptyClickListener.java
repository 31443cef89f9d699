/*
 * Dialog button listener that does nothing, so pressing the button only dismisses the dialog.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface di, int i)
    {
    	
    }
}
