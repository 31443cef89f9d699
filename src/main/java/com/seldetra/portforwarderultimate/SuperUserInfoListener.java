/*
 * When the superuser box on the port-forwarding screen is ticked, tells the user that rules run as
 * super user may use ports below 1024. Unticking shows nothing.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class SuperUserInfoListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerPF owner;

    SuperUserInfoListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked)
            NetworkUtils.showMessageDialog(owner, "Information", "If the rules get executed as super user you will be able to specify ports lower than 1024.");
    }
}
