/*
 * Carries out the action picked in a server's popup, start or stop or edit, for the row that
 * ServerItemClickListener recorded.
 */
package com.seldetra.portforwarderultimate;

final class ServerMenuActionListener implements OnActionItemSelectedListener {
    final ServerItemClickListener parent;

    ServerMenuActionListener(ServerItemClickListener serverItemClickListener) {
        parent = serverItemClickListener;
    }

    @Override
    public final void onItemSelected(int actionId) {
        // Looked up again by position at selection time, so running is read now rather than when
        // the popup was built.
        ServerConfig serverconfig = (ServerConfig) DataAccess.getInstance().entries.get(parent.owner.selectedPosition);
        if (actionId == 1) {
            // A running server gets stop, any other gets start; the list is refreshed right away,
            // and again when the service's "done" broadcast arrives.
            parent.owner.sendCommand(serverconfig.running ? "stop" : "start", serverconfig.uniqueId);
            DataAccess.getInstance().refreshList(parent.owner);
        } else if (actionId == 2) {
            parent.owner.openEditor(serverconfig.type, serverconfig.uniqueId);
        }
    }
}
