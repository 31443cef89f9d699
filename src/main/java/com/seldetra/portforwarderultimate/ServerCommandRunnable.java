/*
 * Runs one start or stop of a ServerRunner off the main thread, then broadcasts a "done" command
 * so that the screens refresh. serviceAll creates one for each start and each stop.
 */
package com.seldetra.portforwarderultimate;

import android.content.Intent;

final class ServerCommandRunnable implements Runnable {
    final ServerRunner runner;
    private final boolean start;

    ServerCommandRunnable(ServerRunner runner, boolean start) {
        this.runner = runner;
        this.start = start;
    }

    @Override
    public final void run() {
        // start and stop run on this worker thread, so they may block without holding up the UI.
        if (start)
            runner.start();
        else
            runner.stop();
        // The server's state has changed, logged or not: "done" tells the screens to show it.
        Intent intent = new Intent(runner.context.getResources().getString(R.string.package_name) + "command");
        intent.putExtra("command", "done");
        // The id tells receivers which server finished; serviceAll's command receiver also gets
        // this broadcast and ignores it, as it is neither start nor stop.
        intent.putExtra("server_uniqueid", runner.server.uniqueId);
        runner.context.sendBroadcast(intent);
    }
}
