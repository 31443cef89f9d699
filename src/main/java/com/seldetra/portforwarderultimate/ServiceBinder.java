/*
 * Binder that returns the serviceAll instance it was built with, through getService.
 */
package com.seldetra.portforwarderultimate;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final serviceAll service;

    public ServiceBinder(serviceAll service) {
        this.service = service;
    }

    final serviceAll getService() {
        return service;
    }
}
