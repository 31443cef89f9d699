/*
 * TimerTask whose every run asks DynDnsUpdater to start an update, so scheduled runs are subject
 * to startUpdate's busy check.
 */
package com.seldetra.portforwarderultimate;

import java.util.TimerTask;

final class UpdateTimerTask extends TimerTask
{
    final DynDnsUpdater updater;

    UpdateTimerTask(DynDnsUpdater updater)
    {
        super();
        this.updater = updater;
    }

    @Override
    public final void run()
    {
        updater.startUpdate();
    }
}
