package com.seldetra.portforwarderultimate;

final class ShowFetchErrorRunnable implements Runnable {
    final LocationFetchTask task;

    ShowFetchErrorRunnable(LocationFetchTask fetchTask) {
        task = fetchTask;
    }

    @Override
    public final void run() {
        // Posted when the first reply lacks the end marker, reports an error or names another host.
        task.viewer.onLocationFetchFinished();
    }
}
