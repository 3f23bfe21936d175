package com.mivorio.dev236164.app241598;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands a bound client the local service instance.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return this.service;
    }
}
