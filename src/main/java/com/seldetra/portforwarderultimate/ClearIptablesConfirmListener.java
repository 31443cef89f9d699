/*
 * Runs the confirmed NAT flush. It writes a one-line script into the app's files directory, runs
 * it through ShellCommand with or without su, shows the outcome in a dialog, and then deletes the
 * script.
 */
package com.seldetra.portforwarderultimate;

import android.content.DialogInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

final class ClearIptablesConfirmListener implements DialogInterface.OnClickListener {
    final ClearIptablesClickListener parent;

    ClearIptablesConfirmListener(ClearIptablesClickListener clearIptablesClickListener) {
        parent = clearIptablesClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        try {
            // filesPath is concatenated directly, so it must already end with a path separator.
            String scriptPath = DataAccess.getInstance().filesPath + "portforwarderultimate.sh";
            String iptables = DataAccess.getInstance().iptablesPath;
            // Either the global useSystemIptables setting or the screen's iptables checkbox
            // replaces the configured binary path with the plain iptables command found on the
            // shell's path.
            if (DataAccess.getInstance().useSystemIptables)
                iptables = "iptables";
            if (parent.owner.iptablesCheck.isChecked())
                iptables = "iptables";
            // Write a one-line script that flushes the NAT table, then run it
            PrintWriter printwriter = new PrintWriter(new BufferedWriter(new FileWriter(scriptPath)));
            printwriter.println(iptables + " -t nat -F");
            printwriter.flush();
            printwriter.close();
            ShellCommand shellcommand;
            // When the superuser box is ticked, the script is wrapped in su -c so the flush runs
            // as root.
            if (parent.owner.superUserCheck.isChecked()) {
                shellcommand = new ShellCommand(new String[]{"su", "-c", "sh " + scriptPath}, "check1SU");
            } else {
                shellcommand = new ShellCommand(new String[]{"sh " + scriptPath}, "check1NOSU");
            }
            String result = shellcommand.execute();
            int exitCode = shellcommand.exitCode;
            String output = shellcommand.output;
            // Success needs both a null result from execute and exit code 0. Anything else is
            // reported as an error showing all three values.
            if (result != null || exitCode != 0)
                NetworkUtils.showMessageDialog(parent.owner, "Error", "Error! - Error: \"" + result + "\" - Exit code: " + exitCode + " - Returned: \"" + output + "\"");
            else
                NetworkUtils.showMessageDialog(parent.owner, "Information", "Done - Exit code: " + exitCode + " - Returned: \"" + output + "\"");
            // The script is removed after both success and error reports. An exception thrown
            // earlier skips this cleanup.
            File file = new File(scriptPath);
            if (file.exists())
                file.delete();
        } catch(Exception exception) {
            NetworkUtils.showMessageDialog(parent.owner, "Error", "Error 2: " + exception.getMessage());
        }
    }
}
