/*
 * Shows a note on the port-forwarding screen when the box is ticked: the server will start on app
 * open if the app was not already running in the background.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class PfStartOnOpenInfoListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerPF owner;

    PfStartOnOpenInfoListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked)
            NetworkUtils.showMessageDialog(owner, "Information", "This option will start the server directly when you open the app and the app wasn't open in the background yet.");
    }
}
