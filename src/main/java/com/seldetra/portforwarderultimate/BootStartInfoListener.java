/*
 * Shows an information dialog on the dynamic DNS screen when its start-on-boot box is ticked,
 * reminding the user that the app-wide start-on-boot setting must also be on.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class BootStartInfoListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS owner;

    BootStartInfoListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        // Only ticking shows the note, and unticking does nothing.
        if (isChecked)
            NetworkUtils.showMessageDialog(owner, "Information", "In order for the starting of the server, when your device has been booted, to work you will need to enable the 'Start the app on boot' setting on the settings page.");
    }
}
