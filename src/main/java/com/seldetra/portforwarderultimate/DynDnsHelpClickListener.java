/*
 * Shows a help dialog saying the update URL can be typed or picked from the provider list. It also
 * lists placeholders such as %hostname%, %ip% and %device% that the message says are replaced in
 * the URL.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;

final class DynDnsHelpClickListener implements View.OnClickListener {
    final viewServerDyDNS owner;

    DynDnsHelpClickListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        NetworkUtils.showMessageDialog(owner, "Information", "Fill in your own dynamic dns update url or select one from the predefined list. If you know a dynamic dns service we havn't included yet just let us know through support@app.example\n\nThe following variables will be replaced with their corresponding value in the URL:\n%hostname%\n%username%\n%password%\n%name%\n%ip%\n%devicemodel%\n%device%");
    }
}
