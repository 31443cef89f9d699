/*
 * Shows the help text for the port forwarding rules screen when its help button is pressed, using
 * the rules screen as the dialog's context.
 */
package com.seldetra.portforwarderultimate;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {
    final viewServerPFRules rulesScreen;

    HelpClickListener(viewServerPFRules viewserverpfrules) {
        rulesScreen = viewserverpfrules;
    }

    @Override
    public final void onClick(View view) {
        // The text is fixed here, so a change to the placeholder names used for custom commands
        // must be repeated in it.
        NetworkUtils.showMessageDialog(rulesScreen, "Information", "Incoming traffic on the source port is forwarded to the destination port on this device, or on the host/IP you fill in when forwarding to an external host.\n\nWith a custom command you write the iptables arguments yourself, one command on each line. The commands to add are run when the server starts and the commands to remove when it stops, so every add command needs a matching remove command.\n\nThe following variables will be replaced with their corresponding value in the commands:\n%sourceport%\n%destport%\n%desthost%");
    }
}
