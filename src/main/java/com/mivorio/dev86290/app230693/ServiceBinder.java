package com.mivorio.dev86290.app230693;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder of the app's services: hands a bound client the service instance itself.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
