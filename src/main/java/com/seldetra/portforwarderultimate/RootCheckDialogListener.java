package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

final class RootCheckDialogListener implements DialogInterface.OnClickListener {
    final viewServerPF owner;

    RootCheckDialogListener(viewServerPF owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        boolean flag = owner.dialogFactory.dontShowCheck.isChecked();
        owner.prefs.putBoolean("mssg_settingscheckrootdsfs", flag);
        String as[] = {"su", "-v"};
        ShellCommand shellcommand = new ShellCommand(as, "check8");
        String result = shellcommand.execute();
        int exitCode = shellcommand.exitCode;
        String output = shellcommand.output;
        if (result != null || exitCode != 0)
            NetworkUtils.showMessageDialog(owner, "Error", (new StringBuilder("An error occured while requesting root. Error: \"")).append(result).append("\" - Exit code: ").append(exitCode).append(" - Returned: \"").append(output).append("\". If this error continues to show please contact us at support@app.example").toString());
        else
            NetworkUtils.showMessageDialog(owner, "Information", (new StringBuilder("Root was requested successful! Exit code: ")).append(exitCode).append(" - Returned: \"").append(output).append("\".").toString());
    }
}
