/*
 * Checks the limits and fallbacks the app's features rest on, in both packages: the one-second
 * minimum and failed uploads, clips recorded while an upload waits, a splash closed early, the
 * countdown's end, the daily cap of 25, partial and broken profiles, the Twitter and Instagram app
 * intents, and the database helper's error results. hold blocks AsyncTask's serial executor on a
 * latch so the app's queued background work waits behind it. Every latch is kept in held and
 * counted down after each test, so no blocked task outlives it.
 */
package wseemann.media;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.AndroidHost;
import wseemann.media.radio.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches the jobs rest on, in each app. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RulesTest extends AppTest {

    /**
     * letGo releases these even when a test fails before its own countDown.
     */
    private final List<CountDownLatch> held = new ArrayList<>();

    public RulesTest(String app) {
        super(app);
    }

    @After
    public void letGo() {
        held.forEach(CountDownLatch::countDown);
    }

    @Test
    public void aClipOfOneSecondOrLessOrOneTheServerDidNotTakeIsNeitherReportedNorCounted() throws Exception {
        start();
        // 300 ms is under the minimum: nothing is counted or reported, and the station's upload
        // folder is never created.
        talk(300, "clip");
        assertEquals(0, sentToday().size());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(uploaded().exists());
        // With the server stopped, a long enough clip fails to upload and is neither counted nor
        // reported.
        host.server.stop();
        talk(1200, "clip");
        assertEquals(0, sentToday().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachClipIsSentAsRecordedThoughTheNextRecordingStartsBeforeItsUpload() throws Exception {
        start();
        // Background work waits behind the latch, so both recordings end before either upload
        // runs.
        CountDownLatch uploads = hold();
        talk(1200, "uno");
        talk(1200, "dos");
        // Released only now; had the second recording overwritten the file before the first upload
        // read it, the server would hold dos twice.
        uploads.countDown();
        host.run(500);
        Set<String> sent = new HashSet<>();
        // Compared by content as a set, since the server's file names and order are not checked.
        for (File clip : uploaded().listFiles()) {
            sent.add(Files.readString(clip.toPath()));
        }
        assertEquals(new HashSet<>(Arrays.asList("uno", "dos")), sent);
    }

    @Test
    public void aSplashClosedEarlyUnbindsNothingItDidNotBindAndNeverOpensTheMainScreen() throws Exception {
        // Not launched: the splash is built with Robolectric directly so the test decides when it
        // closes.
        host = new AndroidHost(app);
        Class<? extends Activity> splash = Class.forName(host.pkg + ".SplashScreenActivity").asSubclass(Activity.class);
        // Closed before the profile came.
        CountDownLatch profile = hold();
        // unbindService now throws if the splash unbinds a service it never bound, failing the
        // test.
        shadowOf(host.application).setUnbindServiceShouldThrowIllegalArgument(true);
        Robolectric.buildActivity(splash).setup().pause().stop().destroy();
        // Reset before the second splash, which does bind.
        shadowOf(host.application).setUnbindServiceShouldThrowIllegalArgument(false);
        profile.countDown();
        // Closed once bound, before the stream plays.
        ActivityController<? extends Activity> bound = Robolectric.buildActivity(splash).setup();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s, idling the main looper, until the splash has bound the service.
        while (shadowOf(host.application).getBoundServiceConnections().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        bound.pause().stop().destroy();
        host.run(1500);
        // Neither closed splash went on to open the main screen.
        assertNull(host.screen);
    }

    /** Holds the app's background work, as a slow network does, until the latch is counted down. */
    private CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        held.add(latch);
        // AsyncTask.execute uses this serial executor by default and it runs one task at a time,
        // so tasks queued after this one start only once the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    @Test
    public void theCountdownReachingZeroEndsTheRecordingAsAReleaseDoes() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN);
        // Pressing turns the mic button red.
        assertEquals(R.drawable.roundcornerred, shadowOf(view(R.id.micButton).getBackground()).getCreatedFromResId());
        // Advances the main looper 39 s, the full countdown, with no release.
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        TextView countDown = view(R.id.countDownText);
        // The text is back at 39 and hidden, the button green and the stream playing, as after a
        // release.
        assertEquals("39", countDown.getText().toString());
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        assertEquals(R.drawable.roundcornergreen, shadowOf(view(R.id.micButton).getBackground()).getCreatedFromResId());
        assertTrue((Boolean) call(host.service(), "isPlaying"));
    }

    @Test
    public void theTwentyFifthClipOfADayIsSentAndTheNextRefused() throws Exception {
        start();
        // The first real clip gives a row dated in the app's own format for today, which the added
        // rows copy.
        talk(1200, "clip");
        Object hoy = sentToday().get(0);
        // i from 1 to 23 adds 23 rows, 24 with the first.
        for (int i = 1; i < 24; i++) {
            Object audio = instance("Models.Audios");
            audio.getClass().getField("fecha").set(audio, hoy.getClass().getField("fecha").get(hoy));
            call(audio, "Crear");
        }
        talk(1200, "clip");
        // The 25th clip is still accepted.
        assertEquals(25, sentToday().size());
        assertEquals("Mensaje Enviado!", ShadowToast.getTextOfLatestToast());
        talk(1200, "clip");
        assertEquals(25, sentToday().size());
        assertEquals("Superaste la cantidad maxima de audios a enviar en el dia.", ShadowToast.getTextOfLatestToast());
        // Only the two clips that went through talk reach the server; rows made with Crear have no
        // file.
        assertEquals(2, uploaded().list().length);
    }

    @Test
    public void aProfileWithoutALinkHidesItsButtonAndLogoZeroHidesTheLogo() throws Exception {
        // Logo "0" and only a Twitter link.
        start(station(profile("0", "{\"type\":\"Twitter\",\"url\":\"https://twitter.com/radio\"}"), "[]"));
        assertEquals(View.VISIBLE, view(R.id.twitter).getVisibility());
        for (int id : new int[] {R.id.facebook, R.id.youtube, R.id.instagram}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        // The logo is INVISIBLE, keeping its space, while buttons without a link are GONE.
        assertEquals(View.INVISIBLE, view(R.id.logo_escuchanosonline).getVisibility());
    }

    @Test
    public void aProfileThatFailsToLoadStillOpensTheMainScreenWithNoLinks() throws Exception {
        // "<html>" is not JSON, so the profile fails to parse, and the main screen still opens.
        start(station("<html>", "[]"));
        for (int id : new int[] {R.id.facebook, R.id.twitter, R.id.youtube, R.id.instagram}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
    }

    @Test
    public void twitterOpensItsAppWhenInstalledAndInstagramIsBoundToItsApp() throws Exception {
        start(station(profile("1", "{\"type\":\"Twitter\",\"url\":\"https://twitter.com/radio\"},"
                + "{\"type\":\"Instagram\",\"url\":\"https://www.instagram.com/radio\"}"), "[]"));
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(host.application.getPackageManager()).installPackage(twitter);
        view(R.id.twitter).performClick();
        view(R.id.instagram).performClick();
        host.run(100);
        // Index 0 is the battery request, then the two clicks in order.
        Intent app = host.opened.get(1);
        assertEquals("twitter://user?user_id=radio", app.getDataString());
        // Instagram's intent is bound to its app by package name.
        assertEquals("com.instagram.android", host.opened.get(2).getPackage());
    }

    @Test
    public void insertMasivoStoresMissingKeysAsNullAndSkipsOnlyTheRowThatBreaksAConstraint() throws Exception {
        start();
        TreeMap<String, String> uno = new TreeMap<>();
        // The second copy of id 7 breaks the id constraint and is the only row skipped.
        uno.put("id", "7");
        uno.put("fecha", "1-0-2026");
        TreeMap<String, String> sinFecha = new TreeMap<>();
        // No fecha key, so that column is stored as NULL.
        sinFecha.put("id", "8");
        call("libs.Database", "insertMasivo", "audios", new ArrayList<>(Arrays.asList(uno, uno, sinFecha)),
                new ArrayList<>(Arrays.asList("id", "fecha")));
        Cursor c = db().rawQuery("SELECT id, fecha FROM audios ORDER BY id", null);
        // Two rows, ids 7 and 8.
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(8, c.getInt(0));
        assertTrue(c.isNull(1));
        c.close();

        ContentValues repetido = new ContentValues();
        repetido.put("id", 7);
        // A clashing id gives -1 rather than an exception.
        assertEquals(-1L, call("libs.Database", "insert", "audios", repetido));
        // -1 when the change breaks the constraint, 0 when no row matches id=9.
        assertEquals(-1L, call("libs.Database", "update", "audios", repetido, "id=8"));
        assertEquals(0L, call("libs.Database", "update", "audios", repetido, "id=9"));
    }

    @Test
    public void dropTablesFailsWhenATableIsMissing() throws Exception {
        start();
        // Borrar has already dropped audios, so DropTables fails on it.
        call(instance("Models.Audios"), "Borrar");
        try {
            call("libs.Database", "DropTables", db());
            fail();
        } catch (InvocationTargetException e) {
            // The SQLiteException arrives wrapped by reflection's invoke.
            assertTrue(e.getCause() instanceof SQLiteException);
        }
    }

    @Test
    public void jsonParserGivesTextThatFailsToParseWhenTheServerIsDown() throws Exception {
        start();
        // With the server stopped the request fails inside getJSONFromUrl.
        host.server.stop();
        String json = (String) call(instance("libs.JSONParser"), "getJSONFromUrl",
                "http://radio-service.example/index.php?apartado=app&action=getmensaje&email=x");
        try {
            new JSONArray(json);
            fail(json);
        } catch (JSONException e) {
            // The text that fails to parse is empty, not a partial body.
            assertEquals("", json);
        }
    }
}
