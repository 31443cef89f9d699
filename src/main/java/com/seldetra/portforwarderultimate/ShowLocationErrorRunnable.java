package com.seldetra.portforwarderultimate;

final class ShowLocationErrorRunnable implements Runnable {
    final LocationFetchTask task;

    ShowLocationErrorRunnable(LocationFetchTask fetchTask) {
        task = fetchTask;
    }

    @Override
    public final void run() {
        // Posted when the second reply lacks the end marker or reports an error.
        task.viewer.onLocationFetchFinished();
    }
}
