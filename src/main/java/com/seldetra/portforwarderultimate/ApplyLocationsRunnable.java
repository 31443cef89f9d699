/*
 * Posted to the UI thread by LocationFetchTask once the provider lists are stored, so the viewer
 * can finish the fetch there.
 */
package com.seldetra.portforwarderultimate;

final class ApplyLocationsRunnable implements Runnable {
    final LocationFetchTask task;

    ApplyLocationsRunnable(LocationFetchTask fetchTask) {
        task = fetchTask;
    }

    @Override
    public final void run() {
        task.viewer.onLocationFetchFinished();
    }
}
