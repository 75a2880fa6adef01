package wseemann.media;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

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

    public RulesTest(String app) {
        super(app);
    }

    @Test
    public void aClipOfOneSecondOrLessIsNotSent() throws Exception {
        start();
        allowMic();
        talk(300);
        assertEquals(0, sentToday().size());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(uploaded().exists());
    }

    @Test
    public void theCountdownReachingZeroEndsTheRecordingAsAReleaseDoes() throws Exception {
        start();
        allowMic();
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.roundcornerred, shadowOf(view(R.id.micButton).getBackground()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        TextView countDown = view(R.id.countDownText);
        assertEquals("39", countDown.getText().toString());
        assertEquals(View.INVISIBLE, countDown.getVisibility());
        assertEquals(R.drawable.roundcornergreen, shadowOf(view(R.id.micButton).getBackground()).getCreatedFromResId());
        assertTrue((Boolean) call(host.service(), "isPlaying"));
    }

    @Test
    public void theTwentyFifthClipOfADayIsSentAndTheNextRefused() throws Exception {
        start();
        allowMic();
        talk(1200);
        Object hoy = sentToday().get(0);
        for (int i = 1; i < 24; i++) {
            Object audio = instance("Models.Audios");
            audio.getClass().getField("fecha").set(audio, hoy.getClass().getField("fecha").get(hoy));
            call(audio, "Crear");
        }
        talk(1200);
        assertEquals(25, sentToday().size());
        assertEquals("Mensaje Enviado!", ShadowToast.getTextOfLatestToast());
        talk(1200);
        assertEquals(25, sentToday().size());
        assertEquals("Superaste la cantidad maxima de audios a enviar en el dia.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, uploaded().list().length);
    }

    @Test
    public void aProfileWithoutALinkHidesItsButtonAndLogoZeroHidesTheLogo() throws Exception {
        start(station(profile("0", "{\"type\":\"Twitter\",\"url\":\"https://twitter.com/radio\"}"), "[]"));
        assertEquals(View.VISIBLE, view(R.id.twitter).getVisibility());
        for (int id : new int[] {R.id.facebook, R.id.youtube, R.id.instagram}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, view(R.id.logo_escuchanosonline).getVisibility());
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
        Intent app = host.opened.get(1);
        assertEquals("twitter://user?user_id=radio", app.getDataString());
        assertEquals("com.instagram.android", host.opened.get(2).getPackage());
    }

    @Test
    public void insertMasivoStoresMissingKeysAsNullAndSkipsOnlyTheRowThatBreaksAConstraint() throws Exception {
        start();
        TreeMap<String, String> uno = new TreeMap<>();
        uno.put("id", "7");
        uno.put("fecha", "1-0-2026");
        TreeMap<String, String> sinFecha = new TreeMap<>();
        sinFecha.put("id", "8");
        call("libs.Database", "insertMasivo", "audios", new ArrayList<>(Arrays.asList(uno, uno, sinFecha)),
                new ArrayList<>(Arrays.asList("id", "fecha")));
        Cursor c = db().rawQuery("SELECT id, fecha FROM audios ORDER BY id", null);
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(8, c.getInt(0));
        assertTrue(c.isNull(1));
        c.close();

        ContentValues repetido = new ContentValues();
        repetido.put("id", 7);
        assertEquals(-1L, call("libs.Database", "insert", "audios", repetido));
        assertEquals(-1L, call("libs.Database", "update", "audios", repetido, "id=8"));
        assertEquals(0L, call("libs.Database", "update", "audios", repetido, "id=9"));
    }

    @Test
    public void dropTablesFailsWhenATableIsMissing() throws Exception {
        start();
        call(instance("Models.Audios"), "Borrar");
        try {
            call("libs.Database", "DropTables", db());
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof SQLiteException);
        }
    }

    @Test
    public void jsonParserGivesTextThatFailsToParseWhenTheServerIsDown() throws Exception {
        start();
        host.server.stop();
        String json = (String) call(instance("libs.JSONParser"), "getJSONFromUrl",
                "http://radio-service.example/index.php?apartado=app&action=getmensaje&email=x");
        try {
            new JSONArray(json);
            fail(json);
        } catch (JSONException e) {
            assertEquals("", json);
        }
    }
}
