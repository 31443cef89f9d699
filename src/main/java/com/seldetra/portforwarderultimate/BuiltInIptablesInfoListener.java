/*
 * Shows an information dialog about the built-in versus the device's own iptables when its
 * checkbox on the port-forwarding screen is ticked.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class BuiltInIptablesInfoListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerPF owner;

    BuiltInIptablesInfoListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        // Unticking gives no dialog, and the ticked state itself is not stored by this listener.
        if (isChecked)
            NetworkUtils.showMessageDialog(owner, "Information", "This app comes with it's own built-in iptables and checks automatically whether it works on your device. If you have installed your own iptables on your device and want to use it or if our built-in iptables doesn't work, please check this option.");
    }
}
