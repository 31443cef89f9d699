/*
 * When the root notice is acknowledged, saves the don't-show choice, then runs su -v through
 * ShellCommand and reports success or failure in a dialog.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class RootCheckDialogListener implements DialogInterface.OnClickListener {
    final viewServerPF owner;

    RootCheckDialogListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The preference is written before the shell call, so the choice is kept even if the root
        // request fails.
        owner.prefs.putBoolean("mssg_settingscheckrootdsfs", owner.dialogFactory.dontShowCheck.isChecked());
        // su -v only asks su for its version. It succeeds only when an su binary can be run.
        ShellCommand shellcommand = new ShellCommand(new String[]{"su", "-v"}, "check8");
        String result = shellcommand.execute();
        int exitCode = shellcommand.exitCode;
        String output = shellcommand.output;
        // A non-null result or a non-zero exit code counts as failure. The error dialog shows the
        // result, exit code and output.
        if (result != null || exitCode != 0)
            NetworkUtils.showMessageDialog(owner, "Error", "An error occured while requesting root. Error: \"" + result + "\" - Exit code: " + exitCode + " - Returned: \"" + output + "\". If this error continues to show please contact us at support@app.example");
        else
            NetworkUtils.showMessageDialog(owner, "Information", "Root was requested successful! Exit code: " + exitCode + " - Returned: \"" + output + "\".");
    }
}
