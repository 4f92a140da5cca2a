/*
 * Drives MainActivity under Robolectric through the search, favorites, tips, settings, feedback
 * and newsletter screens, checking what each shows and which activities or toasts it starts. Each
 * test builds a fresh activity with start, moves between screens by clicking drawer rows, and
 * drains the main looper after each click so posted work and fragment transactions take effect
 * before asserting. Results that arrive later, such as search hits or the favorites list, are
 * awaited with waitFor, which polls a condition and fails the test if it never holds. Exercises
 * are seeded into MyCoachDatabase, or into a serialized favorites file, before the activity
 * starts.
 */
package ch.obrovia.fbcoach.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import ch.obrovia.fbcoach.MainActivity;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.VideoActivity;
import ch.obrovia.fbcoach.api.ExerciseApiModel;
import ch.obrovia.fbcoach.common.database.MyCoachDatabase;
import ch.obrovia.fbcoach.program.CustomExerciseDetailFragment;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModelPacket;
import ch.obrovia.fbcoach.training.exercises.ExerciseDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Application context from Robolectric, used to seed the database, write the favorites file
     * and resolve the expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start; every view helper reads from it, so start must run before any of them.
     */
    private MainActivity main;

    /**
     * Runs every task already queued on the main looper, so click handlers' posted work and
     * fragment commits finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about five seconds, idling the looper each round;
     * the final assertTrue turns a timeout into a test failure instead of a silent pass.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first screen is
        // built before the looper is drained.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Positions used in this class: 4 opens search, 5 favorites, 6 tips, 9 feedback and 10 the
     * distance unit setting, as the views each test then reads show.
     */
    private void drawer(int position) {
        ((ListView) main.findViewById(R.id.drawerMenuList)).performItemClick(null, position, position);
        idle();
    }

    /**
     * The return type is inferred at each call, so a wrong view type fails with ClassCastException
     * at the caller; the result is null when the id is not in the current layout.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private void click(int listId, int position) {
        ((ListView) view(listId)).performItemClick(null, position, position);
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The adapter shown before the search is captured so waitFor can wait until a different
     * adapter object is set, meaning this query's results are displayed. Every call, including
     * blank queries, depends on the screen installing a new adapter, or waitFor fails.
     */
    private String search(String query) throws InterruptedException {
        Object shown = ((ListView) view(R.id.searchResultsListView)).getAdapter();
        ((EditText) view(R.id.searchField)).setText(query);
        view(R.id.searchButton).performClick();
        waitFor(() -> ((ListView) view(R.id.searchResultsListView)).getAdapter() != shown);
        return text(R.id.searchInfoText);
    }

    /**
     * Seeds three matches for "zebra": 9101 with an image and no package, 9102 with an .mp4 video,
     * and 9103 tied to contentPackage 11, which no test here buys.
     */
    private void seedAndSearchZebra() throws InterruptedException {
        new MyCoachDatabase(context).addExercises(Arrays.asList(new Gson().fromJson("["
                + "{id:9101,category:1,name:'Zebra passing square',content:'Pass over <meters>20</meters>',imageOrVideoId:'a.png'},"
                + "{id:9102,category:1,name:'Zebra shooting',content:'',imageOrVideoId:'9102.mp4'},"
                + "{id:9103,category:1,name:'Zebra rondo',content:'Rondo',imageOrVideoId:'b.png',contentPackage:11}]", ExerciseApiModel[].class)));
        // Started after seeding so the search screen queries the rows just added.
        start(new Intent());
        drawer(4);
        // Before any search the info text already shows the empty-query message.
        assertEquals(context.getString(R.string.searchEmptyQuery), text(R.id.searchInfoText));
        search("zebra");
    }

    private void assertDetailShown(String name) {
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof ExerciseDetailFragment);
        assertEquals(name, text(R.id.titleTxt));
    }

    @Test
    public void searchListsMatchesOpensDetailsOrVideoAndRefusesEmptyNoMatchAndLocked() throws InterruptedException {
        // The adapter lists "Zebra rondo" at position 1, so results are not in insertion order;
        // positions 0, 1 and 2 are then the open image exercise, the locked packet one and the
        // video one.
        seedAndSearchZebra();
        ListView results = view(R.id.searchResultsListView);
        assertEquals(3, results.getAdapter().getCount());
        assertEquals("Zebra rondo", results.getAdapter().getItem(1));

        click(R.id.searchResultsListView, 0);
        assertDetailShown("Zebra passing square");
        // Going back must return to the search screen with its three results still listed, not a
        // fresh empty search.
        main.onBackPressed();
        idle();
        assertEquals(3, ((ListView) view(R.id.searchResultsListView)).getAdapter().getCount());

        click(R.id.searchResultsListView, 1);
        // The locked rondo row only raises the subscription toast; the empty back stack shows no
        // detail fragment was pushed.
        assertEquals(context.getString(R.string.only_with_subscription), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        click(R.id.searchResultsListView, 2);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        // The no-results message is formatted with "qqxz", not " qqxz ", so the query is trimmed
        // before it is searched and shown.
        assertEquals(context.getString(R.string.searchNoResults, "qqxz"), search(" qqxz "));
        assertEquals(View.GONE, view(R.id.searchResultsListView).getVisibility());
        // A query of only spaces is treated like no query at all.
        assertEquals(context.getString(R.string.searchEmptyQuery), search("  "));
    }

    @Test
    public void favoriteSavedFromDetailsIsListedAndOpens() throws InterruptedException {
        // Opening favorites right after seeding must show the empty-list text, so nothing is
        // stored yet.
        seedAndSearchZebra();
        drawer(5);
        waitFor(() -> view(R.id.noFavoritesText).getVisibility() == View.VISIBLE);

        drawer(4);
        search("passing");
        click(R.id.searchResultsListView, 0);
        // The detail's action button opens a dialog tagged ActionDialogFragment; its list row 1 is
        // the entry this test uses to save the favorite.
        view(R.id.actionButton).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ActionDialogFragment");
        ((ListView) dialog.getView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // Waiting for the dialog to be removed ensures the save has finished before the favorites
        // screen is reopened.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ActionDialogFragment") == null);

        drawer(5);
        waitFor(() -> view(R.id.favoritesListView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.noFavoritesText).getVisibility());
        assertEquals("Zebra passing square", ((ListView) view(R.id.favoritesListView)).getAdapter().getItem(0));
        click(R.id.favoritesListView, 0);
        assertDetailShown("Zebra passing square");
    }

    @Test
    public void storedFavoritesOpenByKindAndPacketsFollowTheCurrentPurchases() throws Exception {
        // Writes a favorites map straight to the app's favorite_exercises.dat with Java
        // serialization, using mode 0, which is Context.MODE_PRIVATE. Key 1 holds a custom
        // exercise and key 8 a packet marked enabled.
        HashMap<Integer, ExerciseDataModel> stored = new HashMap<>();
        ExerciseDataModel custom = new ExerciseDataModel();
        ExerciseDataModelPacket packet = new ExerciseDataModelPacket();
        custom.setName("A custom");
        custom.setExerciseType(ExerciseDataModel.ExerciseType.Custom);
        packet.setName("C packet");
        packet.setPacketId(11);
        packet.setEnabled(true);
        stored.put(1, custom);
        stored.put(8, packet);
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("favorite_exercises.dat", 0))) {
            out.writeObject(stored);
        }
        start(new Intent());
        drawer(5);
        waitFor(() -> view(R.id.favoritesListView).getVisibility() == View.VISIBLE);
        // Row 0 is the custom exercise, which opens in CustomExerciseDetailFragment rather than
        // the regular detail screen.
        click(R.id.favoritesListView, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof CustomExerciseDetailFragment);
        main.onBackPressed();
        // After going back the favorites list view may not be attached yet, so the wait checks for
        // null before reading its visibility.
        waitFor(() -> view(R.id.favoritesListView) != null && view(R.id.favoritesListView).getVisibility() == View.VISIBLE);
        click(R.id.favoritesListView, 1);
        // Although the stored packet was saved as enabled, opening it gives the subscription
        // toast, so the lock comes from current purchases and not from the file.
        assertEquals(context.getString(R.string.only_with_subscription), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tipOpensWithItsTitleAndContent() {
        start(new Intent());
        drawer(6);
        // The tips list holds 11 rows; clicking position 2 shows the third tip's title and
        // content.
        assertEquals(11, ((ListView) view(R.id.listView)).getAdapter().getCount());
        click(R.id.listView, 2);
        assertEquals(context.getString(R.string.tip3Title), text(R.id.titleTxt));
        assertEquals(context.getString(R.string.tip3Content), text(R.id.tipContentText));
    }

    @Test
    public void distanceUnitSettingIsKept() {
        start(new Intent());
        drawer(10);
        // Meters is checked by default on a fresh install.
        assertTrue(((RadioButton) view(R.id.measureTypeMeters)).isChecked());
        view(R.id.measureTypeYards).performClick();

        // Reopening the screen rebuilds its views, so yards still being checked means the choice
        // was kept outside the view.
        drawer(10);
        assertTrue(((RadioButton) view(R.id.measureTypeYards)).isChecked());
    }

    @Test
    public void feedbackComposesAMailToTheFeedbackAddress() {
        start(new Intent());
        drawer(9);
        view(R.id.feedbackButton).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // The mail is composed through an ACTION_SENDTO intent whose data is a mailto URI with the
        // feedback address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + context.getString(R.string.feedbackAddress), mail.getDataString());
    }

    @Test
    public void newsletterRefusesBadAddressesAndComposesTheSignUpMail() {
        // The start-screen extra opens the newsletter screen directly instead of the default
        // screen.
        start(new Intent().putExtra(context.getString(R.string.extraKey_startScreen), "newsletter"));
        EditText email = view(R.id.newsletterEmailField);
        // Each pair is an input and the error it must set on the field: blank gives the missing
        // message and "coach@" the invalid one.
        String[][] refused = {{" ", context.getString(R.string.newsletterEmailMissing)}, {"coach@", context.getString(R.string.newsletterEmailInvalid)}};
        for (String[] entry : refused) {
            email.setText(entry[0]);
            view(R.id.newsletterSubmitButton).performClick();
            assertEquals(entry[1], email.getError().toString());
            // A refused address must not start any activity.
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        email.setText("coach@club.example");
        view(R.id.newsletterSubmitButton).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + context.getString(R.string.newsletterAddress), mail.getDataString());
        // The sign-up mail carries the entered address in its body text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("coach@club.example"));

        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves the intent, so this submit exercises the failure path that
        // shows the submit-failed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.newsletterSubmitButton).performClick();
        assertEquals(context.getString(R.string.newsletterSubmitFailed), ShadowToast.getTextOfLatestToast());
    }
}
