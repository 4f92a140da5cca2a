/*
 * Robolectric tests that drive MainActivity through its screens: the category list, the exercise
 * list, the exercise pager and the action dialog. They check the mail intents, the video URL, the
 * buy hints, the favorites file and the stored programs. setUp clears recorded purchases and
 * resets a static hint flag. It seeds the database with the English content plus two extra rows,
 * then builds the activity. The helpers advance the paused main looper and poll until a view or
 * dialog is shown, so each tap waits for the screen it leads to before the next step.
 */
package ch.obrovia.fbcoach.training;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import ch.obrovia.fbcoach.*;
import ch.obrovia.fbcoach.api.*;
import ch.obrovia.fbcoach.common.database.MyCoachDatabase;
import ch.obrovia.fbcoach.program.*;
import ch.obrovia.fbcoach.store.StoreContentFragment;
import ch.obrovia.fbcoach.training.categories.CategoriesOverviewFragment;
import ch.obrovia.fbcoach.training.exercises.*;

import com.android.billingclient.api.BillingClient;
import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test starts with an account that holds no purchases, so every packet and
        // subscription counts as unbought.
        BillingClient.clearPurchasesForTest();
        // The field is static, which is why set takes null as its target; each test starts with it
        // false.
        Field hintShown = CategoriesOverviewFragment.class.getDeclaredField("buyHintShown");
        hintShown.setAccessible(true);
        hintShown.set(null, false);
        MyCoachDatabase db = storeEnglishContent();
        Gson gson = new Gson();
        // Category 6 gets no exercises, and emptyCategoryBuyBannerAndLockedPacketHints expects it
        // to show the no-exercises text.
        db.addCategories(List.of(gson.fromJson("{id:6,parent:0,title:'Empty'}", CategoryApiModel.class)));
        // Exercise 110 sits in category 4 under content package 3; the tests expect it first in
        // that list, as "Packet drill", with the hint "Training packet 3".
        db.addExercises(List.of(gson.fromJson("{id:110,category:4,name:'Packet drill',difficulty:1,content:'x',imageOrVideoId:'110.png',contentPackage:3}", ExerciseApiModel.class)));
        // The activity is built only after the extra rows are stored.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Stores the English rows of the content server stand-in's data file. */
    static MyCoachDatabase storeEnglishContent() throws IOException {
        Gson gson = new Gson();
        // Parses the whole classpath resource as UTF-8 into one object that holds the arrays
        // "categories" and "exercises".
        JsonObject data = gson.fromJson(new InputStreamReader(TrainingTest.class.getClassLoader().getResourceAsStream("contentserver/content.json"), "UTF-8"), JsonObject.class);
        MyCoachDatabase db = new MyCoachDatabase(RuntimeEnvironment.getApplication());
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CategoryApiModel objects and not maps.
        db.addCategories(gson.fromJson(english(data, "categories"), new TypeToken<List<CategoryApiModel>>() {}.getType()));
        db.addExercises(gson.fromJson(english(data, "exercises"), new TypeToken<List<ExerciseApiModel>>() {}.getType()));
        return db;
    }

    /**
     * Keeps the rows whose "language" is "en", in file order. A row without "language" throws a
     * NullPointerException, because get returns null.
     */
    private static JsonArray english(JsonObject data, String name) {
        JsonArray result = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(name))
            if (row.getAsJsonObject().get("language").getAsString().equals("en"))
                result.add(row);
        return result;
    }

    private FragmentManager fm() {
        return main.getSupportFragmentManager();
    }

    /**
     * Runs every task that is due now on the paused main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Polls at most 250 times. Each round sleeps 20 ms of real time, so other threads can
     * progress, and moves the looper clock 20 ms, about 5 s in all. It then asserts, so a
     * condition that stays false fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * For a ListView it also waits for the adapter, because tapping a list with no adapter would
     * find no item.
     */
    private <T extends View> T shown(int id) throws InterruptedException {
        idle();
        waitFor(() -> {
            View view = main.findViewById(id);
            return view != null && view.isShown() && (!(view instanceof ListView) || ((ListView) view).getAdapter() != null);
        });
        return main.findViewById(id);
    }

    /**
     * Clicks the list item at position, passing the position as the id, then waits for the view
     * that should appear next.
     */
    private <T extends View> T tap(int listId, int position, int nextId) throws InterruptedException {
        this.<ListView>shown(listId).performItemClick(null, position, position);
        return shown(nextId);
    }

    /**
     * Joins the exercise names with commas and no spaces, in adapter order; for "Wall
     * passes,Passing triangle,Long passes" the count is 3. Items that aren't ExerciseViewModel
     * throw ClassCastException.
     */
    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((ExerciseViewModel) list.getItemAtPosition(i)).getExerciseDataModel().getName());
        return String.join(",", names);
    }

    /**
     * Taps category 1, then its first entry, checks the three exercises and opens the second one,
     * so the pager starts on "Passing triangle".
     */
    private ViewPager openPassingTriangle() throws InterruptedException {
        tap(R.id.categoriesListView, 1, R.id.categoriesListView);
        assertEquals("Wall passes,Passing triangle,Long passes", names(tap(R.id.categoriesListView, 0, R.id.exercisesListView)));
        return tap(R.id.exercisesListView, 1, R.id.exerciseViewPager);
    }

    /**
     * Gets the fragment of the current page from the adapter and looks up the id within its view.
     */
    private static View page(ViewPager pager, int id) {
        return (((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(id));
    }

    /**
     * Waits until a fragment with the tag exists and its view child is shown, then returns that
     * child.
     */
    private View dialog(String tag, int id) throws InterruptedException {
        idle();
        waitFor(() -> {
            Fragment dialog = fm().findFragmentByTag(tag);
            return dialog != null && dialog.getView().findViewById(id).isShown();
        });
        return fm().findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * In these tests, position 0 mails the exercise, 1 saves it as a favorite and 2 adds it to a
     * program.
     */
    private void action(int position) throws InterruptedException {
        main.findViewById(R.id.actionButton).performClick();
        ((ListView) dialog("ActionDialogFragment", R.id.listView)).performItemClick(null, position, position);
    }

    /**
     * Each call takes the next started activity off the queue and unwraps the intent carried in
     * EXTRA_INTENT, so two mails need two calls.
     */
    private Intent mailSent() {
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void browseToAPageAndMailItWithAndWithoutImage() throws Exception {
        ViewPager pager = openPassingTriangle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Passing triangle", text(page(pager, R.id.exerciseNameText)));
        assertEquals("Difficulty: Medium", text(page(pager, R.id.exerciseDifficultyText)));
        assertTrue(text(page(pager, R.id.exerciseContentText)).contains("15 m"));
        assertTrue(page(pager, R.id.exerciseImage).isShown());

        action(0);
        Intent mail = mailSent();
        assertEquals("Passing triangle", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Receive on the back foot."));
        // The image travels as a content URI whose authority is checked here.
        assertEquals("ch.obrovia.fbcoach.lite", mail.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());

        // The second page, "Long passes", has no image, so its mail carries no stream.
        pager.setCurrentItem(1);
        action(0);
        mail = mailSent();
        assertEquals("Long passes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theVideoExercisePlays() throws Exception {
        ListView list = tap(R.id.categoriesListView, 0, R.id.exercisesListView);
        list.performItemClick(null, 2, 2);
        // Builds VideoActivity from the intent that the tap on position 2 started.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("https://media.example/videos/103.mp4", shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void emptyCategoryBuyBannerAndLockedPacketHints() throws Exception {
        // Position 3 is the empty category; going back should then show the buy banner.
        tap(R.id.categoriesListView, 3, R.id.noExercisesAvailableText);
        main.onBackPressed();
        assertEquals("New training Training packet 16", text(shown(R.id.buyPackageTitle)));
        main.findViewById(R.id.closeBuyHint).performClick();
        waitFor(() -> !main.findViewById(R.id.buyPackageContainer).isShown());
        tap(R.id.categoriesListView, 1, R.id.categoriesListView);
        ListView list = tap(R.id.categoriesListView, 1, R.id.exercisesListView);
        assertEquals("Packet drill,Finishing drill,Volley shooting", names(list));
        // A positive width shows that the row was laid out, not just created.
        assertTrue(list.getChildAt(0).findViewById(R.id.exerciseNameText).getWidth() > 0);

        // Position 2, "Volley shooting", needs a subscription; position 0, "Packet drill", points
        // to package 3. An alpha of 255 means the close icon is fully opaque, and no pager opens.
        list.performItemClick(null, 2, 2);
        assertEquals("Shooting", text(shown(R.id.buyPackageName)));
        assertEquals(main.getString(R.string.only_with_subscription), text(main.findViewById(R.id.buyPackageDescription)));
        list.performItemClick(null, 0, 0);
        assertEquals("Training packet 3", text(shown(R.id.buyPackageName)));
        assertEquals(255, ((ImageView) main.findViewById(R.id.closeBuyHint)).getImageAlpha());
        idle();
        assertNull(main.findViewById(R.id.exerciseViewPager));

        // The buy button should replace the content frame with the store fragment.
        main.findViewById(R.id.buyPackage).performClick();
        idle();
        assertTrue(fm().findFragmentById(R.id.content_frame) instanceof StoreContentFragment);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFavoriteIsSavedReplacingTheOneWithItsId() throws Exception {
        // Seeds the favorites with ids 1 and 104 named "Old", so saving exercise 104 must replace
        // only that entry.
        HashMap<Integer, ExerciseDataModel> stored = new HashMap<>();
        for (int id : new int[]{1, 104}) {
            stored.put(id, new ExerciseDataModel());
            stored.get(id).setName("Old");
        }
        // Mode 0 is MODE_PRIVATE, which overwrites the file.
        try (ObjectOutputStream out = new ObjectOutputStream(main.openFileOutput("favorite_exercises.dat", 0))) {
            out.writeObject(stored);
        }
        openPassingTriangle();
        action(1);
        // The file is read only after the dialog is gone.
        waitFor(() -> fm().findFragmentByTag("ActionDialogFragment") == null);
        try (ObjectInputStream in = new ObjectInputStream(main.openFileInput("favorite_exercises.dat"))) {
            stored = (HashMap<Integer, ExerciseDataModel>) in.readObject();
        }
        assertEquals("Old", stored.get(1).getName());
        assertEquals("Passing triangle", stored.get(104).getName());
    }

    @Test
    public void anExerciseIsAddedToAStoredAndToANewProgram() throws Exception {
        ProgramStorageAdapter storage = new ProgramStorageAdapter(main, null);
        ProgramEntryModel monday = new ProgramEntryModel();
        monday.setName("Monday");
        storage.writePrograms(new ArrayList<>(List.of(monday)));

        ListView list = tap(R.id.categoriesListView, 0, R.id.exercisesListView);
        List<Runnable> fetches = new ArrayList<>();
        // Collects AsyncTask runnables instead of running them, so the dialog can be dismissed
        // before its background work runs. The tasks are then run by hand, and reset lets later
        // tasks run normally again.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        // getView with no recycled view makes a fresh row for position 2 and clicks its action
        // button.
        list.getAdapter().getView(2, null, list).findViewById(R.id.exerciseActionButton).performClick();
        ((ListView) dialog("ActionDialogFragment", R.id.listView)).performItemClick(null, 1, 1);
        idle();
        ((DialogFragment) fm().findFragmentByTag("AddToProgramDialogFragment")).dismiss();
        idle();
        fetches.forEach(Runnable::run);
        idle();
        ShadowPausedAsyncTask.reset();

        list.getAdapter().getView(2, null, list).findViewById(R.id.exerciseActionButton).performClick();
        ((ListView) dialog("ActionDialogFragment", R.id.listView)).performItemClick(null, 1, 1);
        ((ListView) dialog("AddToProgramDialogFragment", R.id.listView)).performItemClick(null, 0, 0);
        // Choosing program 0, "Monday", stores exercise 103 as its first entry.
        assertEquals(103, storage.loadPrograms().get(0).getProgramExercises().get(0).getExerciseDataModel().getId());

        // Back to the categories, then a new program "Tuesday" is created; it appears at index 1,
        // after "Monday".
        main.onBackPressed();
        openPassingTriangle();
        action(2);
        dialog("AddToProgramDialogFragment", R.id.addEntryButton).performClick();
        ((EditText) dialog("AddProgramEntryFragment", R.id.programNameEdit)).setText("Tuesday");
        dialog("AddProgramEntryFragment", R.id.programSaveButton).performClick();
        ((ListView) dialog("AddToProgramDialogFragment", R.id.listView)).performItemClick(null, 1, 1);
        List<ProgramEntryModel> programs = storage.loadPrograms();
        assertEquals("Tuesday", programs.get(1).getName());
        assertEquals(104, programs.get(1).getProgramExercises().get(0).getExerciseDataModel().getId());
    }
}
