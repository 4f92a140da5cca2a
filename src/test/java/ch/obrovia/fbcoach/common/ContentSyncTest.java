/*
 * Robolectric tests of the start-up content sync against a local ContentServer, to which the app
 * is pointed through the fbcoach.apiBaseUrl system property. Each app.onCreate call starts a sync
 * that runs off the main thread, so the tests poll the stored update time and the database while
 * idling the main looper. The stored update time is kept per language in the app preferences, and
 * the tests check what is fetched, kept or left alone for new content, language switches, and
 * failed requests.
 */
package ch.obrovia.fbcoach.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.database.MyCoachDatabase;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    /**
     * Preference key of the English last-update time, stored in seconds; the German test reads the
     * matching key ending in de.
     */
    private static final String KEY = "exercises_updated_at_3_en";
    private static HttpServer server;
    private static String configuredUrl;
    private final MyAppContext app = (MyAppContext) RuntimeEnvironment.getApplication();
    private final MyCoachDatabase db = new MyCoachDatabase(app);

    @BeforeClass
    public static void startServer() throws Exception {
        // The previous value is saved so that stopServer can restore or clear it for other test
        // classes.
        configuredUrl = System.getProperty("fbcoach.apiBaseUrl");
        // Port 0 lets the system pick a free port; pointAt then reads the port that was actually
        // bound.
        server = ContentServer.start(0);
        pointAt(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        if (configuredUrl == null)
            System.clearProperty("fbcoach.apiBaseUrl");
        else
            System.setProperty("fbcoach.apiBaseUrl", configuredUrl);
    }

    private static void pointAt(HttpServer target) {
        // Loopback address with a trailing slash; every test points back at the shared server when
        // it is done.
        System.setProperty("fbcoach.apiBaseUrl", "http://127.0.0.1:" + target.getAddress().getPort() + "/");
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.appPreferences), Context.MODE_PRIVATE);
    }

    private static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and idles the main looper in between, so results posted from the sync
        // thread are delivered. It never asserts, and with a supplier that is always false it is
        // simply a fixed wait.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Joins "id name|" for each search result in the order returned, so an equality check covers
     * both the set of exercises and their order; an empty query returns all nine stored exercises.
     */
    private String names(String query) {
        StringBuilder text = new StringBuilder();
        for (ExerciseDataModel exercise : db.searchExercises(query))
            text.append(exercise.getId()).append(' ').append(exercise.getName()).append('|');
        return text.toString();
    }

    private void waitForFirstSync() throws InterruptedException {
        // The first sync counts as done once an update time is stored and the top level holds
        // three categories.
        waitFor(10000, () -> prefs().getInt(KEY, 0) != 0 && db.getCategories(0).size() == 3);
    }

    @Test
    public void startFillsTheDatabaseAndTheNextStartAsksOnlyForNewerExercises() throws Exception {
        waitForFirstSync();
        assertEquals("Goalkeeping", db.getCategories(0).get(2).getCategoryDataModel().getTitle());
        assertEquals("103 Agility ladder video|102 Dynamic stretching|107 Finishing drill|105 Long passes|"
                + "104 Passing triangle|109 Reaction saves|101 Rondo 4v1|108 Volley shooting|106 Wall passes|", names(""));
        assertEquals('P', db.searchExercises("triangle").get(0).getImageModel().getImageData()[1]);
        int firstSync = prefs().getInt(KEY, 0);
        // The stored value is Unix time in seconds and must lie within a minute of the clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - firstSync) < 60);

        // Builds changed content from the bundled resource: the first exercise gets a new name but
        // keeps its lastUpdate, and a copy with id 110 and a lastUpdate far ahead of now is
        // appended.
        JsonObject content = new Gson().fromJson(new InputStreamReader(getClass().getClassLoader()
                .getResourceAsStream("contentserver/content.json"), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject renamed = content.getAsJsonArray("exercises").get(0).getAsJsonObject();
        JsonObject newer = renamed.deepCopy();
        renamed.addProperty("name", "Renamed");
        newer.addProperty("id", 110);
        newer.addProperty("name", "New drill");
        newer.addProperty("lastUpdate", 2100000000);
        content.getAsJsonArray("exercises").add(newer);
        HttpServer changed = ContentServer.start(0, new ByteArrayInputStream(content.toString().getBytes(StandardCharsets.UTF_8)));
        pointAt(changed);
        // Running onCreate again starts a sync just as a restart would, now against the changed
        // server.
        app.onCreate();
        waitFor(10000, () -> !db.searchExercises("New drill").isEmpty());
        pointAt(server);
        changed.stop(0);
        assertEquals("110 New drill|", names("New drill"));
        // Rondo keeps its old name, which shows that the second sync took only the exercise with
        // the newer lastUpdate.
        assertEquals("101 Rondo 4v1|", names("Rondo"));
        assertTrue(prefs().getInt(KEY, 0) >= firstSync);
    }

    @Test
    public void eachLanguageKeepsItsOwnContentAcrossSwitches() throws Exception {
        waitForFirstSync();
        String english = names("");
        // Switching the resource qualifiers to German and restarting fills the German key and
        // German category titles.
        RuntimeEnvironment.setQualifiers("de");
        app.onCreate();
        waitFor(10000, () -> prefs().getInt("exercises_updated_at_3_de", 0) != 0 && db.getCategories(0).size() == 3);
        assertEquals("Aufwärmen", db.getCategories(0).get(0).getCategoryDataModel().getTitle());
        assertTrue(names("").contains("101 Rondo 4 gegen 1|"));
        RuntimeEnvironment.setQualifiers("en");
        app.onCreate();
        waitFor(1500, () -> false);
        // After switching back, the English list and titles must match what was stored before the
        // German sync.
        assertEquals(english, names(""));
        assertEquals("Warm-up", db.getCategories(0).get(0).getCategoryDataModel().getTitle());
    }

    @Test
    public void anEmptyOrFailedAnswerKeepsTheDatabaseAndTheLastUpdateTime() throws Exception {
        waitForFirstSync();
        String stored = names("");
        // Sets the stored time to an earlier value; a sync from the unchanged server must leave it
        // as it is.
        prefs().edit().putInt(KEY, 1700000000).commit();
        app.onCreate();
        waitFor(1500, () -> false);
        assertEquals(1700000000, prefs().getInt(KEY, 0));

        // The server is started and stopped at once, so its port refuses connections and the
        // request fails.
        HttpServer gone = ContentServer.start(0);
        gone.stop(0);
        pointAt(gone);
        app.onCreate();
        waitFor(1500, () -> false);
        // Pointed back before the asserts, so a failed assert still leaves the shared server
        // configured.
        pointAt(server);
        assertEquals(1700000000, prefs().getInt(KEY, 0));
        assertEquals(stored, names(""));
        assertEquals(3, db.getCategories(0).size());
    }
}
