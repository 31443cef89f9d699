/*
 * Posted when the first reply has fewer than two fields. Like every fetch outcome, it calls
 * onLocationFetchFinished.
 */
package com.seldetra.portforwarderultimate;

final class RetryFetchRunnable implements Runnable {
    final LocationFetchTask task;

    RetryFetchRunnable(LocationFetchTask fetchTask) {
        task = fetchTask;
    }

    @Override
    public final void run() {
        task.viewer.onLocationFetchFinished();
    }
}
