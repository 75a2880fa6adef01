/*
 * Stand-in for Android's own part of running the app, which Robolectric leaves undone: it starts
 * the station server stand-in and points the JVM's HTTP proxy at it, grants the permissions the
 * app requests (the user tapping Allow), creates the Picasso provider that the manifest declares,
 * creates StreamRadio and hands its binder to the app's binds (an unbind, as on Android, calls
 * back nothing), starts and destroys it as the app
 * asks, opens each activity that the app starts (intents for other apps are only recorded),
 * destroys finished ones, and idles the main looper with Android's clock kept to the real one.
 * It prints what the screen shows each time it changes. The start (AppStart) and the tests use it.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import station.StationServer;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost {

    public final String pkg;
    public final StationServer server;
    public final Path uploads;
    public final Application application;
    /** Intents for other apps, in the order the app started them. */
    public final List<Intent> opened = new ArrayList<>();
    /** The activity on screen. */
    public Activity screen;

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Class<? extends Service> serviceClass;
    private final ServiceController<? extends Service> service;
    private final Set<ServiceConnection> connections = Collections.newSetFromMap(new IdentityHashMap<>());
    private int startId = 0;
    private final long started = System.currentTimeMillis();
    private final long androidStarted = SystemClock.uptimeMillis();
    private String shown = "";

    /** app: "radio" or "radio7". */
    public AndroidHost(String app) throws Exception {
        this(app, Paths.get("stubs/server/stations"));
    }

    public AndroidHost(String app, Path stations) throws Exception {
        pkg = "wseemann.media." + app;
        uploads = Files.createTempDirectory("station-uploads");
        server = new StationServer(stations, uploads);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));

        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
                application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        Robolectric.setupContentProvider(PicassoProvider.class,
                application.getPackageName() + ".com.squareup.picasso");

        serviceClass = Class.forName(pkg + ".libs.StreamRadio").asSubclass(Service.class);
        Intent intent = new Intent(application, serviceClass);
        // Creates the service now, before any start or bind, whereas Android creates it only on
        // the first start or bind.
        service = Robolectric.buildService(serviceClass, intent).create();
        shadowOf(application).setComponentNameAndServiceForBindService(intent.getComponent(),
                service.get().onBind(intent));
    }

    /** Starts the app from its launcher activity, as a tap on its icon does. */
    public void launch() throws Exception {
        open(new Intent(Intent.ACTION_MAIN).setClassName(application, pkg + ".SplashScreenActivity"));
    }

    /** Lets the app run for that long. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs until the screen is an instance of that activity, for 10 s at most. */
    public Activity waitFor(String activity) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (screen == null || !screen.getClass().getName().equals(pkg + "." + activity))) {
            step();
        }
        if (!screen.getClass().getName().equals(pkg + "." + activity)) {
            throw new AssertionError(activity + " never opened; the screen is " + shown);
        }
        return screen;
    }

    public Service service() {
        return service.get();
    }

    public void close() throws Exception {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void step() throws Exception {
        Thread.sleep(20);
        long behind = System.currentTimeMillis() - started - (SystemClock.uptimeMillis() - androidStarted);
        ShadowLooper.idleMainLooper(Math.max(0, behind), TimeUnit.MILLISECONDS);

        // Robolectric records each bind as a started service too: those are not starts.
        int binds = 0;
        for (ServiceConnection connection : shadowOf(application).getBoundServiceConnections()) {
            if (connections.add(connection)) {
                binds++;
            }
        }
        for (Intent intent : inOrder(shadowOf(application)::getNextStartedService)) {
            if (binds-- <= 0 && intent.getComponent().getClassName().equals(serviceClass.getName())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        for (Intent intent : inOrder(shadowOf(application)::getNextStoppedService)) {
            if (intent.getComponent().getClassName().equals(serviceClass.getName())) {
                // Destroys the service on any stop, even while a connection is still bound, and
                // later starts go to this same destroyed instance; Android keeps a bound service
                // alive until its last unbind and creates a new instance for a start after a
                // destroy.
                service.destroy();
            }
        }
        for (Intent intent : inOrder(shadowOf(application)::getNextStartedActivity)) {
            // Only intents that name a component open here; Android also resolves implicit intents
            // against the app's own intent filters, so such an intent could open one of its
            // activities.
            if (intent.getComponent() != null) {
                open(intent);
            } else {
                opened.add(intent);
                System.out.println("opens another app: " + intent);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            // A finished activity is destroyed here, but screen is not moved back to the one
            // beneath it, which Android would resume and show.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                activities.remove(controller);
            }
        }

        String showing = screen == null ? "" : describe();
        if (!showing.equals(shown)) {
            System.out.println(showing);
            shown = showing;
        }
    }

    /** Robolectric hands the newest first. */
    private static List<Intent> inOrder(Supplier<Intent> next) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            intents.add(0, intent);
        }
        return intents;
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Sets up and resumes the new activity while the one under it stays resumed, whereas
        // Android pauses and stops it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        activities.add(controller);
        if (activity.getName().startsWith(pkg)) {
            screen = controller.get();
        }
    }

    /** The screen's texts and shown images, and whether the stream plays. */
    private String describe() throws Exception {
        StringBuilder out = new StringBuilder(screen.getClass().getSimpleName() + ":");
        describe(screen.findViewById(android.R.id.content), out);
        out.append(" | stream playing: ").append(serviceClass.getMethod("isPlaying").invoke(service.get()));
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(' ').append(name(view.getId())).append("=\"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ImageView) {
            out.append(" [").append(name(view.getId()));
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null && shadowOf(image).getCreatedFromResId() > 0) {
                out.append(": ").append(name(shadowOf(image).getCreatedFromResId()));
            }
            out.append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private String name(int id) {
        return application.getResources().getResourceEntryName(id);
    }
}
