/*
 * Runs a one-off test update using the dynamic DNS entry as currently typed. It builds a
 * ServerConfig straight from the form fields and starts a new DynDnsUpdater stored on the owner,
 * which DnsDialogDismissListener can later stop.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;

final class DynDnsTestClickListener implements View.OnClickListener {
    final viewServerDyDNS owner;

    DynDnsTestClickListener(viewServerDyDNS owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.prepareTest(owner);
        // The id and type are fixed literals and the name is prefixed with TEST. The 10 passed
        // here matches the timeout set again below.
        ServerConfig serverconfig = new ServerConfig("ef329fewdfew", "TEST " + owner.nameEdit.getText().toString(), "dydns1", owner.sslCheck.isChecked(), owner.wifiNameEdit.getText().toString(), owner.passwordEdit.getText().toString(), owner.urlEdit.getText().toString(), owner.providerSpinner.getSelectedItemPosition(), owner.usernameEdit.getText().toString(), owner.hostnameEdit.getText().toString(), 10, owner.logCheck.isChecked(), owner.logErrorsCheck.isChecked(), owner.localIpCheck.isChecked(), owner.vibrateCheck.isChecked(), owner.alwaysUpdateCheck.isChecked(), owner.startOnBootCheck.isChecked(), owner.startOnOpenCheck.isChecked(), owner.wifiOnlyCheck.isChecked());
        // These overrides mark the run as a test: logging on, no notification, result not stored,
        // and the entry neither enabled, active nor started on boot.
        serverconfig.isTest = true;
        serverconfig.showNotification = false;
        serverconfig.loggingEnabled = true;
        serverconfig.storeResult = false;
        serverconfig.enabled = false;
        serverconfig.startedOnBoot = false;
        serverconfig.active = false;
        serverconfig.timeout = 10;
        owner.updater = new DynDnsUpdater(owner, serverconfig);
        owner.updater.startUpdate();
    }
}
