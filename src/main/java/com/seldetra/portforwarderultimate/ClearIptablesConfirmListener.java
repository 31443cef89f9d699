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
            String s = (new StringBuilder(String.valueOf(DataAccess.getInstance().filesPath))).append("portforwarderultimate.sh").toString();
            String s1 = DataAccess.getInstance().iptablesPath;
            if (DataAccess.getInstance().useSystemIptables)
                s1 = "iptables";
            if (parent.owner.iptablesCheck.isChecked())
                s1 = "iptables";
            // Write a one-line script that flushes the NAT table, then run it
            PrintWriter printwriter = new PrintWriter(new BufferedWriter(new FileWriter(s)));
            printwriter.println((new StringBuilder(String.valueOf(s1))).append(" -t nat -F").toString());
            printwriter.flush();
            printwriter.close();
            ShellCommand shellcommand;
            if (parent.owner.superUserCheck.isChecked()) {
                String as[] = {"su", "-c", (new StringBuilder("sh ")).append(s).toString()};
                shellcommand = new ShellCommand(as, "check1SU");
            } else {
                String as1[] = {(new StringBuilder("sh ")).append(s).toString()};
                shellcommand = new ShellCommand(as1, "check1NOSU");
            }
            String s2 = shellcommand.execute();
            int j = shellcommand.exitCode;
            String s3 = shellcommand.output;
            if (s2 != null || j != 0)
                NetworkUtils.showMessageDialog(parent.owner, "Error", (new StringBuilder("Error! - Error: \"")).append(s2).append("\" - Exit code: ").append(j).append(" - Returned: \"").append(s3).append("\"").toString());
            else
                NetworkUtils.showMessageDialog(parent.owner, "Information", (new StringBuilder("Done - Exit code: ")).append(j).append(" - Returned: \"").append(s3).append("\"").toString());
            File file = new File(s);
            if (file.exists())
                file.delete();
        } catch(Exception exception) {
            NetworkUtils.showMessageDialog(parent.owner, "Error", (new StringBuilder("Error 2: ")).append(exception.getMessage()).toString());
        }
    }
}
