/*
 * Dialog click handler that calls viewer.retry() for any button or item. The clicked index is not
 * checked.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {
    final viewServerDyDNS viewer;

    RetryDialogClickListener(viewServerDyDNS dyDNS) {
        viewer = dyDNS;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int itemIndex) {
        viewer.retry();
    }
}
