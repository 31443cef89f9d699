/*
 * Enables localIpCheck only while this checkbox is ticked. Disabling does not change
 * localIpCheck's checked state, which DynDnsTestClickListener still reads.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class DnsUrlToggleListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerDyDNS owner;

    DnsUrlToggleListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked)
            owner.localIpCheck.setEnabled(true);
        else
            owner.localIpCheck.setEnabled(false);
    }
}
