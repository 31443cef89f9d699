package com.seldetra.portforwarderultimate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateAppClickListener implements View.OnClickListener {

    final DialogFactory owner;
    private final Context context;
    private final Dialog dialog;

    RateAppClickListener(DialogFactory owner, Context context, Dialog dialog) {
        this.owner = owner;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // If no activity can handle the market URI, startActivity throws and the dialog is not
        // dismissed.
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name))));
        dialog.dismiss();
    }
}
