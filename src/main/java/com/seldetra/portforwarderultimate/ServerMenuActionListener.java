package com.seldetra.portforwarderultimate;

final class ServerMenuActionListener implements OnActionItemSelectedListener {
    final ServerItemClickListener parent;

    ServerMenuActionListener(ServerItemClickListener serverItemClickListener) {
        parent = serverItemClickListener;
    }

    @Override
    public final void onItemSelected(int i) {
        ServerConfig serverconfig = (ServerConfig) DataAccess.getInstance().entries.get(parent.owner.spareCount);
        if (i == 1) {
            parent.owner.sendCommand(serverconfig.running ? "stop" : "start", serverconfig.uniqueId);
            DataAccess.getInstance().refreshList(parent.owner);
        } else if (i == 2) {
            parent.owner.openEditor(serverconfig.type, serverconfig.uniqueId);
        }
    }
}
