/*
 * Drives each feature of the app end to end in both packages: splash to main screen, the stream
 * service, the station's name, links and logo, the play/pause and off buttons, the message ticker,
 * push-to-talk upload and the database helper. Each test starts the app through AppTest.start,
 * optionally with its own stations folder, then clicks or touches views or calls app classes by
 * reflection. It checks views, the service's state, the intents in host.opened, the open streams
 * counted by host.server and the upload folder. waitForStreams and the ticker loop poll because
 * those changes arrive on other threads.
 */
package wseemann.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import wseemann.media.radio.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each job of the app, in each app. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class JobsTest extends AppTest {

    /**
     * Four links in the form profile expects for social; socialButtonsOpenTheirLinks shows how the
     * app rewrites the Facebook and Instagram ones.
     */
    private static final String ALL_LINKS = "{\"type\":\"Facebook\",\"url\":\"https://facebook.com/radio\"},"
            + "{\"type\":\"Twitter\",\"url\":\"https://twitter.com/radio\"},"
            + "{\"type\":\"YouTube\",\"url\":\"https://www.youtube.com/c/radio\"},"
            + "{\"type\":\"Instagram\",\"url\":\"https://www.instagram.com/radio\"}";

    public JobsTest(String app) {
        super(app);
    }

    @Test
    public void splashAsksPermissionsGetsTheProfileAndOpensTheMainScreenOnceTheStreamPlays() throws Exception {
        start();
        // The splash hands the loaded profile to MainActivity as a serializable extra named
        // cliente.
        Object cliente = main.getIntent().getSerializableExtra("cliente");
        assertEquals(host.pkg + ".Models.Cliente", cliente.getClass().getName());
        // The default stations give a profile whose Facebook link contains facebook.com/.
        assertTrue(((String) cliente.getClass().getField("facebook_link").get(cliente)).contains("facebook.com/"));
        assertTrue((Boolean) call(host.service(), "isPlaying"));
        // Exactly one stream connection is open on the server once the main screen is up.
        assertEquals(1, host.server.streams.get());
        // The receiver wakes the screen and lets it go; with no service started, no lock follows.
        ((BroadcastReceiver) instance("libs.MyWakefulReceiver")).onReceive(new ContextWrapper(host.application) {
            @Override
            public ComponentName startService(Intent service) {
                // startService is overridden to start nothing and give null, the no-service branch
                // the lock checks below rely on.
                return null;
            }
        }, new Intent());
        // Robolectric keeps the last wake lock created; its tag tells it is the receiver's.
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertEquals("ScreenLock tag from AlarmListener", shadowOf(screen).getTag());
        // Acquired once and already released.
        assertEquals(1, shadowOf(screen).getTimesHeld());
        assertFalse(screen.isHeld());
    }

    @Test
    public void streamServiceTogglesStartsAndPausesAndStopsOnDestroy() throws Exception {
        start();
        // Waits for the splash's stream first, so the count after the broadcast compares one
        // stream with one.
        waitForStreams(1);
        // The receiver's broadcast again: the stream starts anew, in place of the one before.
        host.application.sendBroadcast(new Intent().setClassName(host.application, host.pkg + ".libs.MyWakefulReceiver"));
        host.run(1000);
        // Still 1, not 2: the earlier connection closed as the new one opened.
        assertEquals(1, host.server.streams.get());
        Object stream = host.service();
        // play's result matches the state it leaves: here false and not playing, after a pause
        // true.
        assertFalse((Boolean) call(stream, "play"));
        assertFalse((Boolean) call(stream, "isPlaying"));
        call(stream, "start");
        assertTrue((Boolean) call(stream, "isPlaying"));
        call(stream, "pause");
        assertFalse((Boolean) call(stream, "isPlaying"));
        assertTrue((Boolean) call(stream, "play"));
        call(stream, "pause");
        // onDestroy is called directly, and the server must see the stream close within
        // waitForStreams' 3 seconds.
        host.service().onDestroy();
        waitForStreams(0);
    }

    @Test
    public void mainScreenShowsTheStationItsLinksItsLogoAndAsksToIgnoreBatteryOptimisation() throws Exception {
        // Logo "1" keeps the logo shown; the ticker gets an empty list.
        start(station(profile("1", ALL_LINKS), "[]"));
        // The name comes from the app's Constants, so each package shows its own.
        assertEquals(field("libs.Constants", "nombre_radio"), ((TextView) view(R.id.nombre_radio)).getText().toString());
        for (int id : new int[] {R.id.facebook, R.id.twitter, R.id.youtube, R.id.instagram, R.id.logo_escuchanosonline}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        // The logo's drawable is checked only after 1.5 s of host time.
        host.run(1500);
        assertNotNull(((ImageView) view(R.id.logo_escuchanosonline)).getDrawable());
        // The first intent the app opens is this request; socialButtonsOpenTheirLinks skips it
        // with subList(1, ...).
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", host.opened.get(0).getAction());
    }

    @Test
    public void playPauseButtonTogglesTheStreamAndItsIcon() throws Exception {
        start();
        ImageView button = view(R.id.play_pause_boton);
        // The stream plays from the start, so the first click pauses it and shows the play icon.
        button.performClick();
        assertEquals(R.drawable.ic_av_play_over_video_large_light, drawable(button));
        assertFalse((Boolean) call(host.service(), "isPlaying"));
        button.performClick();
        assertEquals(R.drawable.ic_av_pause_over_video_large_light, drawable(button));
        assertTrue((Boolean) call(host.service(), "isPlaying"));
        // With no service connected, a tap changes nothing.
        ((ServiceConnection) main).onServiceDisconnected(null);
        button.performClick();
        assertEquals(R.drawable.ic_av_pause_over_video_large_light, drawable(button));
    }

    @Test
    public void offButtonStopsTheServiceAndClosesTheScreen() throws Exception {
        start();
        // Counted before the click; java.util.Timer names its threads Timer-0, Timer-1 and so on.
        long timers = timers();
        view(R.id.off_button).performClick();
        // The click finishes the activity at once; the stream's close is awaited afterwards.
        assertTrue(main.isFinishing());
        host.run(100);
        waitForStreams(0);
        // The ticker's two timers end with the screen.
        assertEquals(timers - 2, timers());
    }

    private static long timers() {
        // Counts live Timer threads across the whole JVM, so the before and after counts match
        // only if no other timer starts or ends in between.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void socialButtonsOpenTheirLinks() throws Exception {
        start(station(profile("1", ALL_LINKS), "[]"));
        for (int id : new int[] {R.id.facebook, R.id.twitter, R.id.youtube, R.id.instagram}) {
            view(id).performClick();
        }
        host.run(100);
        List<String> opened = new ArrayList<>();
        // Index 0 is the battery request; the four social intents follow in click order.
        for (Intent intent : host.opened.subList(1, host.opened.size())) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        // Facebook gains www and Instagram becomes http with /_u/ before the user, while Twitter
        // and YouTube stay as given, no Twitter app being installed here.
        assertEquals(Arrays.asList("https://www.facebook.com/radio", "https://twitter.com/radio",
                "https://www.youtube.com/c/radio", "http://instagram.com/_u/radio"), opened);
    }

    @Test
    public void tickerShowsEachMessageInTurnSkippingEmptyOnes() throws Exception {
        // mensaje2 is empty, so the ticker's cycle runs Uno, Tres, Uno and on.
        start(station(profile("1", ""), "[{\"mensaje1\":\"Uno\",\"mensaje2\":\"\",\"mensaje3\":\"Tres\"}]"));
        TextView ticker = view(R.id.msj);
        List<String> shown = new ArrayList<>();
        // Up to 18 s of wall time, in 100 ms host steps, to see three changes of text.
        long end = System.currentTimeMillis() + 18000;
        while (shown.size() < 3 && System.currentTimeMillis() < end) {
            host.run(100);
            String text = ticker.getText().toString();
            // Only changes count: an empty text or the same text as the last one adds nothing, so
            // Uno shown over many polls counts once.
            if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                shown.add(text);
            }
        }
        assertEquals(Arrays.asList("Uno", "Tres", "Uno"), shown);
    }

    @Test
    public void pushToTalkPausesTheStreamCountsDownAndSendsTheClip() throws Exception {
        start();
        // The press comes before the clip file exists, as in talk.
        touch(MotionEvent.ACTION_DOWN);
        record("clip");
        assertFalse((Boolean) call(host.service(), "isPlaying"));
        TextView countDown = view(R.id.countDownText);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // The countdown starts at 39, the value it returns to when it ends in RulesTest, so after
        // 1.3 s it must read less.
        host.run(1300);
        assertTrue(Integer.parseInt(countDown.getText().toString()) < 39);
        touch(MotionEvent.ACTION_UP);
        host.run(500);
        assertTrue((Boolean) call(host.service(), "isPlaying"));
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        assertEquals("Mensaje Enviado!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sentToday().size());
        // One file in the server's folder for this station, the 1.3 s clip being over the
        // one-second minimum.
        assertEquals(1, uploaded().listFiles().length);
        // With the mic's permission taken back, a press records nothing.
        shadowOf(host.application).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        touch(MotionEvent.ACTION_DOWN);
        assertTrue((Boolean) call(host.service(), "isPlaying"));
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        touch(MotionEvent.ACTION_UP);
        shadowOf(host.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void databaseCreatesInsertsUpdatesAndDrops() throws Exception {
        start();
        ContentValues fila = new ContentValues();
        // fecha is day-month-year with Time's zero-based month, the format built for today below.
        fila.put("fecha", "1-0-2026");
        // insert gives the new row id, 1 in the empty table.
        assertEquals(1L, call("libs.Database", "insert", "audios", fila));
        TreeMap<String, String> otra = new TreeMap<>();
        otra.put("fecha", "2-0-2026");
        // Two identical rows; the column list names which map keys are written.
        call("libs.Database", "insertMasivo", "audios", new ArrayList<>(Arrays.asList(otra, otra)),
                new ArrayList<>(Arrays.asList("fecha")));
        fila.put("fecha", "3-0-2026");
        // update gives the number of rows changed: both rows dated 2-0-2026.
        assertEquals(2L, call("libs.Database", "update", "audios", fila, "fecha='2-0-2026'"));

        Object audio = instance("Models.Audios");
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        // Today's date in the app's format, so GetToday counts this row alone.
        audio.getClass().getField("fecha").set(audio, today.monthDay + "-" + today.month + "-" + today.year);
        // Crear gives the new row id: 4 after the three rows above.
        assertEquals(4L, call(audio, "Crear"));
        assertEquals(1, sentToday().size());
        assertEquals(4, db().rawQuery("SELECT * FROM audios", null).getCount());

        // Borrar drops the whole audios table, as the table count shows.
        call(audio, "Borrar");
        assertEquals(0, tables());
        // Constructing Database with a context creates the table again.
        Class.forName(host.pkg + ".libs.Database").getConstructor(Context.class).newInstance(main);
        assertEquals(1, tables());
        // DropTables is static and takes the open database.
        call("libs.Database", "DropTables", db());
        assertEquals(0, tables());
    }

    private int tables() throws Exception {
        // Counts schema entries named audios: 1 while the table exists, 0 once dropped.
        return db().rawQuery("SELECT * FROM sqlite_master WHERE name='audios'", null).getCount();
    }

    private void waitForStreams(int open) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Polls in 50 ms host steps for up to 3 s of wall time; the assert after it reports the
        // count if it never arrives.
        while (host.server.streams.get() != open && System.currentTimeMillis() < end) {
            host.run(50);
        }
        assertEquals(open, host.server.streams.get());
    }
}
