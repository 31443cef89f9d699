/*
 * Shows a note on the dynamic DNS screen when the start-on-open box is ticked. The note says the
 * server starts as soon as the app opens, unless the app was already running in the background.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class StartOnOpenInfoListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS owner;

    StartOnOpenInfoListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked)
            NetworkUtils.showMessageDialog(owner, "Information", "This option will start the server directly when you open the app and the app wasn't open in the background yet.");
    }
}
