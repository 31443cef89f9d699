/*
 * Informs the user on every change of the SSL checkbox on the dynamic DNS screen. Ticking explains
 * that the server's certificate will be checked and may cause errors. Unticking warns that
 * skipping the check is insecure.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class SslCheckToggleListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS owner;

    SslCheckToggleListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        // Unlike the other info listeners, both ticking and unticking show a dialog.
        if (isChecked)
            NetworkUtils.showMessageDialog(owner, "Information", "Enabling this option will cause your Android device to check the SSL certificate from the server. This is very secure, however, if your device does not have the certificate trusted or the server does not have a valid certificate this might give an error.");
        else
            NetworkUtils.showMessageDialog(owner, "Information", "Disabling this option is unsecure but will make sure that the connection cannot fail because of a wrong SSL certificate.");
    }
}
