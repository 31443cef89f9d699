/*
 * Enables logErrorsCheck only while this checkbox is ticked. Disabling leaves logErrorsCheck's
 * checked value unchanged.
 */
package com.seldetra.portforwarderultimate;

import android.widget.CompoundButton;

final class PortFieldToggleListener implements CompoundButton.OnCheckedChangeListener {
    final viewServerPF owner;

    PortFieldToggleListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked)
            owner.logErrorsCheck.setEnabled(true);
        else
            owner.logErrorsCheck.setEnabled(false);
    }
}
