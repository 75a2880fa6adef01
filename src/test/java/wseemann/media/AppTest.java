/*
 * Base of the parameterized app tests: each subclass runs once per name from apps, and start
 * builds an AndroidHost for that app, launches it and waits for MainActivity. The helpers reach
 * the app's classes by reflection, through host.pkg or "wseemann.media." plus the app name, so one
 * test body drives either package. A test can build a stations folder with station, press the mic
 * with talk, and then read what the app stored through sentToday and db or what the server kept
 * through uploaded.
 */
package wseemann.media;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import host.AndroidHost;
import wseemann.media.radio.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test for both apps, from the splash through the Android host and the station server
 * stand-in, as the start does.
 */
public abstract class AppTest {

    /**
     * The name pattern labels each run with its app, as in test[radio7].
     */
    @Parameters(name = "{0}")
    public static List<Object[]> apps() {
        return Arrays.asList(new Object[][] {{"radio"}, {"radio7"}});
    }

    protected final String app;
    /**
     * Null until start or a test sets it; close checks this so a test that fails before starting
     * has nothing to close.
     */
    protected AndroidHost host;
    protected Activity main;

    protected AppTest(String app) {
        this.app = app;
    }

    @After
    public void close() throws Exception {
        if (host != null) {
            host.run(300);
            host.close();
        }
    }

    /** Starts the app with the stations of stubs/server, or the given ones, up to its main screen. */
    protected Activity start(Path... stations) throws Exception {
        // Only the first of the given paths is used.
        host = stations.length == 0 ? new AndroidHost(app) : new AndroidHost(app, stations[0]);
        host.launch();
        // Also kept in main, which view reads.
        return main = host.waitFor("MainActivity");
    }

    /** Stations with this app's station alone, answering these texts. */
    protected Path station(String getsocial, String getmensaje) throws Exception {
        // A fresh temporary folder per call, holding one subfolder named after the app's
        // Constants.email with the two files the server answers from.
        Path stations = Files.createTempDirectory("stations");
        Path station = Files.createDirectories(stations.resolve(email()));
        Files.writeString(station.resolve("getsocial.json"), getsocial);
        Files.writeString(station.resolve("getmensaje.json"), getmensaje);
        return stations;
    }

    /** The folder where the station server stores this station's clips. */
    protected File uploaded() throws Exception {
        return host.uploads.resolve(email()).toFile();
    }

    private String email() throws Exception {
        return (String) field("libs.Constants", "email");
    }

    /**
     * The social text is inserted raw, so it must be comma-separated JSON objects or empty:
     * profile("0", "") ends in "social":[]}].
     */
    protected static String profile(String logo, String social) {
        return "[{\"foto\":\"\",\"logo_eo\":\"" + logo + "\",\"ip\":\"stream.example\",\"puerto\":\"8000\",\"social\":["
                + social + "]}]";
    }

    protected <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    protected static int drawable(ImageView view) {
        // The resource id the drawable was created from, so tests compare icons by R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Holds the mic for that long, the microphone stand-in writing the clip, then lets go. */
    protected void talk(long millis, String clip) throws Exception {
        // The press comes before the clip is written, the release after millis of host time, and
        // 500 more pass before returning.
        touch(MotionEvent.ACTION_DOWN);
        record(clip);
        host.run(millis);
        touch(MotionEvent.ACTION_UP);
        host.run(500);
    }

    /** What the microphone records into the app's file, which Robolectric's recorder leaves out. */
    protected static void record(String clip) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "audiorecord.mp3");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), clip);
    }

    protected void touch(int action) {
        // Goes straight to the mic button's touch dispatch, with no click, at position 0,0 and
        // zero times.
        view(R.id.micButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** The clips sent today, as the app counts them. */
    protected List<?> sentToday() throws Exception {
        return (List<?>) call(instance("Models.Audios"), "GetToday");
    }

    protected Object instance(String name) throws Exception {
        // The class needs a public no-argument constructor.
        return Class.forName(host.pkg + "." + name).getConstructor().newInstance();
    }

    /** The app's open database. */
    protected SQLiteDatabase db() throws Exception {
        return (SQLiteDatabase) field("libs.Database", "db");
    }

    protected Object field(String type, String name) throws Exception {
        // get(null) reads only static fields; an instance field would throw NullPointerException.
        return Class.forName("wseemann.media." + app + "." + type).getField(name).get(null);
    }

    /** Calls the method of that name: on the object, or statically on the class of that name. */
    protected Object call(Object target, String name, Object... args) throws Exception {
        // A String target is a class name under host.pkg and the call is static; any other object
        // uses its runtime class. getMethods lists public methods, inherited ones too.
        Class<?> type = target instanceof String ? Class.forName(host.pkg + "." + target) : target.getClass();
        for (Method method : type.getMethods()) {
            // The first method with that name and argument count wins, so overloads of equal arity
            // are not told apart by type.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // invoke wraps anything the method throws in InvocationTargetException, which
                // dropTablesFailsWhenATableIsMissing unwraps.
                return method.invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
