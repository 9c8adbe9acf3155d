package com.mivorio.dev86290.app230693;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the Android host's part for the app's services, which Robolectric only records: one
 * instance of each service of the manifest, created up front; every bindService for it is
 * answered with that instance's binder; started intents are delivered to its onStartCommand;
 * the main looper is idled in between.
 */
public final class TestHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<String, Service> services = new HashMap<>();
    private int startId;

    public TestHost() {
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            Map<String, ServiceController<? extends Service>> controllers = new HashMap<>();
            for (ServiceInfo serviceInfo : info.services) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(serviceInfo.name);
                ServiceController<? extends Service> controller = Robolectric.buildService(type);
                controllers.put(serviceInfo.name, controller);
                services.put(serviceInfo.name, controller.get());
                answerBinds(pm, new ComponentName(app, type), controller.get());
            }
            for (ServiceController<? extends Service> controller : controllers.values()) {
                controller.create();
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    private void answerBinds(PackageManager pm, ComponentName component, Service service) {
        Intent plain = new Intent().setComponent(component);
        IBinder binder = service.onBind(plain);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(plain, component, binder);
        for (IntentFilter filter : shadowOf(pm).getIntentFiltersForService(component)) {
            for (Iterator<String> actions = filter.actionsIterator(); actions != null && actions.hasNext(); ) {
                Intent intent = new Intent(actions.next()).setComponent(component);
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
            }
        }
    }

    /** The one instance of a service of the app. */
    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()));
    }

    /** Delivers the started intents and idles the main looper until neither has work left. */
    public void idle() {
        for (int round = 0; round < 100; round++) {
            Intent intent = shadowApp.getNextStartedService();
            if (intent == null) {
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowApp.peekNextStartedService() == null) {
                    return;
                }
                continue;
            }
            Service service = services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** Idles until the condition holds (background threads get time too); false after the timeout. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
