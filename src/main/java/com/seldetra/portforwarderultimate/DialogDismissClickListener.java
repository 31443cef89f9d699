/*
 * Click handler that closes the dialog it was built with. The DialogFactory host reference is
 * stored, but onClick never uses it.
 */
package com.seldetra.portforwarderultimate;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final DialogFactory host;
    private final Dialog dialog;

    DialogDismissClickListener(DialogFactory host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
