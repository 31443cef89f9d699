package com.seldetra.portforwarderultimate;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final DialogFactory host;
    private final Dialog dialog;

    DialogDismissClickListener(DialogFactory host2, Dialog dialog2) {
        this.host = host2;
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
