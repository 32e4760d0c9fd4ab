// Stand-in for an Android device (host side, for Robolectric): services started with startService
// really run. The first start creates the service, each start delivers onStartCommand (an
// IntentService hands the intent to its own thread), stopService destroys it, and a service that
// stopped itself is replaced by a new one at its next start. As on a device, this happens on the
// main thread after the caller's current work, and one instance runs per service: a start that
// comes while another is being delivered (create() and startCommand idle the main looper) waits
// for it and then reaches the same instance, in the order the starts were made.
package devicehost;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContextImpl extends ShadowContextImpl {
    /** Running services by class name; touched on the main thread only. */
    private static final Map<String, Running> running = new HashMap<>();

    private static class Running {
        ServiceController<? extends Service> controller;
        int lastStartId;
        /** Starts not yet delivered; the head is the one being delivered. */
        final ArrayDeque<Intent> pending = new ArrayDeque<>();
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        final Intent intent = new Intent(service);
        onMain(() -> start(intent));
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        boolean stopped = super.stopService(service);
        final ComponentName component = service.getComponent();
        if (component != null) {
            onMain(() -> destroy(component.getClassName()));
        }
        return stopped;
    }

    /** At the end of a test: what still runs is destroyed, so no service outlives its test. */
    static void destroyAll() {
        for (String name : new ArrayList<>(running.keySet())) {
            try {
                destroy(name);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        running.clear();
    }

    private static void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        String name = component.getClassName();
        Running r = running.get(name);
        if (r != null && !r.pending.isEmpty()) {
            r.pending.add(intent); // delivered by the start in progress, after its own
            return;
        }
        if (r != null && stoppedItself(r)) {
            destroy(name);
            r = null;
        }
        if (r == null) {
            Class<? extends Service> serviceClass;
            try {
                serviceClass = Class.forName(name, true, DeviceContextImpl.class.getClassLoader())
                        .asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                return; // another app's service: nothing of it runs here
            }
            r = new Running();
            running.put(name, r);
            r.pending.add(intent);
            r.controller = Robolectric.buildService(serviceClass, intent).create();
        } else {
            r.pending.add(intent);
        }
        while (!r.pending.isEmpty()) {
            r.lastStartId++;
            r.controller.withIntent(r.pending.peek()).startCommand(0, r.lastStartId);
            r.pending.poll();
        }
    }

    /**
     * A service that stopped itself after its latest start (stopSelf(startId) with that id, or
     * stopSelf()) is gone: a new start makes a new instance, as on a device.
     */
    private static boolean stoppedItself(Running r) {
        ShadowService service = Shadow.extract(r.controller.get());
        return service.isStoppedBySelf()
                && (service.getStopSelfId() == 0 || service.getStopSelfId() == r.lastStartId);
    }

    private static void destroy(String name) {
        Running r = running.remove(name);
        if (r != null) {
            r.controller.destroy();
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
