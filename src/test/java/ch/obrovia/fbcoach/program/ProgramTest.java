/*
 * Robolectric tests, run with native graphics, of the program screens and the PDF export.
 * openPrograms holds back the fetch tasks until the activity is set up, then runs them and waits
 * for loading to end; openProgram first stores one program so the screen has something to open.
 * Programs are checked both on screen and in storage through a fresh ProgramStorageAdapter.
 * Purchases recorded through the BillingClient test hook decide which packet exercises are
 * enabled, and the locale together with a stored preference decides the units printed in the PDF.
 */
package ch.obrovia.fbcoach.program;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.obrovia.fbcoach.MainActivity;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.VideoActivity;
import ch.obrovia.fbcoach.training.exercises.*;

import com.android.billingclient.api.BillingClient;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale defaultLocale = Locale.getDefault();

    /**
     * The locale and the recorded purchases both outlive a single test, so they are put back after
     * each one.
     */
    @After
    public void reset() {
        Locale.setDefault(defaultLocale);
        BillingClient.clearPurchasesForTest();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 500 steps of 20 ms, that is 10 s, idling the main looper each time; the
        // final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private MainActivity openPrograms() throws InterruptedException {
        List<Runnable> fetches = new ArrayList<>();
        // Collects AsyncTask runnables instead of running them, so the add button can be checked
        // while the fetch is still pending.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(context.getString(R.string.extraKey_startScreen), "program")).setup().get();
        assertFalse(main.findViewById(R.id.addEntryButton).isEnabled());
        // The default executor is restored before the collected tasks run, so the work they start
        // goes through it as usual.
        ShadowPausedAsyncTask.reset();
        fetches.forEach(Runnable::run);
        waitFor(() -> main.findViewById(R.id.programProgressBar).getVisibility() == View.GONE);
        return main;
    }

    /**
     * Field rather than constant, because the write-failure test swaps in a name containing a
     * slash before it opens the program.
     */
    private String programName = "Week";

    private ProgramEntryModel program(ExerciseViewModel... exercises) {
        ProgramEntryModel program = new ProgramEntryModel();
        program.setName(programName);
        program.getProgramExercises().addAll(Arrays.asList(exercises));
        return program;
    }

    private MainActivity openProgram(ExerciseViewModel... exercises) throws InterruptedException {
        // Stores a list holding just this one program, so the first row clicked below is always
        // it.
        new ProgramStorageAdapter(context, null).writePrograms(new ArrayList<>(Arrays.asList(program(exercises))));
        MainActivity main = openPrograms();
        ((ListView) main.findViewById(R.id.programListView)).performItemClick(null, 0, 0);
        // The overlay exists only once the program screen is shown, so both checks are needed.
        waitFor(() -> main.findViewById(R.id.loadingOverlay) != null && main.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        return main;
    }

    private static View dialogView(MainActivity main, String tag, int id) {
        // Idles first so the dialog fragment is shown before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    private static void enter(MainActivity main, String tag, int edit, String text, int button) {
        ((EditText) dialogView(main, tag, edit)).setText(text);
        dialogView(main, tag, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ProgramEntryModel> stored() {
        // Reads storage anew on each call; before anything has been saved it returns null, as the
        // first add test expects.
        return new ProgramStorageAdapter(context, null).loadPrograms();
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (ExerciseViewModel exercise : stored().get(0).getProgramExercises())
            names.add(exercise.getExerciseDataModel().getName());
        return names;
    }

    /**
     * An optional model lets a caller pass a subclass such as a packet; a null id makes the
     * exercise Custom, any other id makes it Standard.
     */
    private static ExerciseViewModel exercise(String name, String id, String content, ExerciseDataModel... given) {
        ExerciseDataModel model = given.length > 0 ? given[0] : new ExerciseDataModel();
        model.setName(name);
        model.setImageOrVideoId(id);
        model.setContent(content);
        model.setExerciseType(id == null ? ExerciseDataModel.ExerciseType.Custom : ExerciseDataModel.ExerciseType.Standard);
        ExerciseViewModel view = new ExerciseViewModel();
        view.setExerciseDataModel(model);
        return view;
    }

    private static View row(MainActivity main, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so the recycler view has laid out the row after the last change.
        return ((RecyclerView) main.findViewById(R.id.programRecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    @Test
    public void programsAreAddedRenamedDeletedAndRestoredAcrossARestart() throws Exception {
        MainActivity main = openPrograms();
        ListView list = main.findViewById(R.id.programListView);
        main.findViewById(R.id.addEntryButton).performClick();
        // A name of only a blank is rejected and nothing is stored; "Monday" is then saved from
        // the same dialog.
        enter(main, "AddProgramEntryFragment", R.id.programNameEdit, " ", R.id.programSaveButton);
        assertNull(stored());
        enter(main, "AddProgramEntryFragment", R.id.programNameEdit, "Monday", R.id.programSaveButton);
        assertEquals("Monday", stored().get(0).getName());
        assertEquals(context.getString(R.string.program), ((TextView) main.findViewById(R.id.titleTxt)).getText().toString());

        // A long press on the row opens the edit dialog, first for renaming and then for deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        enter(main, "EditProgramEntryFragment", R.id.programNameEdit, "Tuesday", R.id.programSaveButton);
        assertEquals("Tuesday", ((ProgramEntryModel) list.getItemAtPosition(0)).getName());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialogView(main, "EditProgramEntryFragment", R.id.programDeleteButton).performClick();
        assertEquals(0, list.getCount());
        assertTrue(stored().isEmpty());
        // Undo has to write the program back, since the restarted screen below shows it again
        // exactly once.
        main.findViewById(R.id.undoButton).performClick();

        ListView restarted = openPrograms().findViewById(R.id.programListView);
        assertEquals("Tuesday", ((ProgramEntryModel) restarted.getItemAtPosition(0)).getName());
        assertEquals(1, restarted.getCount());
    }

    @Test
    public void exercisesAreAddedReorderedDeletedAndRestored() throws Exception {
        MainActivity main = openProgram(exercise("A", "a.png", "x"), exercise("B", "b.png", "y"));
        main.findViewById(R.id.addEntryButton).performClick();
        // An empty name saves nothing and keeps the dialog open, so its content field can still be
        // filled before a name is given.
        enter(main, "AddProgramExerciseFragment", R.id.exerciseNameEdit, "", R.id.exerciseSaveButton);
        ((EditText) dialogView(main, "AddProgramExerciseFragment", R.id.exerciseContentEdit)).setText("10 x 30 m");
        enter(main, "AddProgramExerciseFragment", R.id.exerciseNameEdit, "Sprints", R.id.exerciseSaveButton);
        assertEquals(Arrays.asList("A", "B", "Sprints"), storedNames());
        // The added exercise has no image or video, so it is stored as Custom.
        assertEquals(ExerciseDataModel.ExerciseType.Custom, stored().get(0).getProgramExercises().get(2).getExerciseDataModel().getExerciseType());

        View first = row(main, 0);
        // The touch starts at the middle of the drag handle; the path moves 4 px and then 1.5 row
        // heights down, which carries the first row past the second.
        float x = first.findViewById(R.id.dragHandle).getWidth() / 2f, y = first.getHeight() / 2f;
        float[] path = {y, y + 4, y + first.getHeight() * 1.5f, y + first.getHeight() * 1.5f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < path.length; i++)
            main.findViewById(R.id.programRecyclerView).dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], x, path[i], 0));
        assertEquals(Arrays.asList("B", "A", "Sprints"), storedNames());

        // A long press deletes the row at position 1, which is A after the move; undo restores it
        // at the same position.
        row(main, 1).performLongClick();
        assertEquals(Arrays.asList("B", "Sprints"), storedNames());
        main.findViewById(R.id.undoButton).performClick();
        assertEquals(Arrays.asList("B", "A", "Sprints"), storedNames());
    }

    @Test
    public void tapsOpenTheirDetailAndOnlyBoughtPacketsAreEnabled() throws Exception {
        // Packet 7 has not been bought, so tapping it only opens the program overview instead of
        // its detail.
        ExerciseDataModelPacket packet = new ExerciseDataModelPacket();
        packet.setPacketId(7);
        ExerciseViewModel[] exercises = {exercise("Video", "v.mp4", ""),
                exercise("Own", null, "own text"), exercise("Packet", "p.png", "z", packet)};
        MainActivity main = openProgram(exercises);
        row(main, 0).performClick();
        // An exercise with a video id starts the video player instead of showing a fragment.
        assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(main, 2).performClick();
        assertTrue(shown(main) instanceof ProgramEntryOverviewFragment);
        row(main, 1).performClick();
        assertTrue(shown(main) instanceof CustomExerciseDetailFragment);

        // Recording the packet7 purchase and reopening the program turns the same tap into the
        // exercise detail.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, "packet7");
        main = openProgram(exercises);
        row(main, 2).performClick();
        assertTrue(shown(main) instanceof ExerciseDetailFragment);
    }

    @Test
    public void programPdfShowsEachKindOfExerciseAcrossTwoPages() throws Exception {
        // Fifteen and nine lines of steps plus a video entry are enough to spill onto a second
        // page, which the page-tree count of 2 confirms.
        MainActivity main = openProgram(exercise("Passing", "p.png", "Step\r\n".repeat(15)),
                exercise("Own", null, "Step\r\n".repeat(9)), exercise("Video", "v.mp4", ""));
        main.findViewById(R.id.actionButton).performClick();
        ((ListView) dialogView(main, "ActionDialogFragment", R.id.listView)).performItemClick(null, 0, 0);
        // Exporting asks for storage permission through Dexter's activity; the permission is
        // granted and that activity is run so the request completes.
        Intent dexter = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(main).getNextStartedActivity();
        // The PDF is offered to a viewer through the app's content provider with the PDF MIME
        // type, under the program's name.
        assertEquals(Intent.ACTION_VIEW + " content://ch.obrovia.fbcoach.lite/pdf/Week.pdf application/pdf",
                viewer.getAction() + " " + viewer.getData() + " " + viewer.getType());
        String pdf = new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "Week.pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("/Count 2 "));
    }

    @Test
    public void aPdfThatCannotBeWrittenShowsTheError() throws Exception {
        // The slash puts the file inside a folder that does not exist, so writing fails, an error
        // toast appears and no viewer is started.
        programName = "no folder/Week";
        MainActivity main = openProgram(exercise("Run", "r.png", "Go"));
        main.findViewById(R.id.actionButton).performClick();
        ((ListView) dialogView(main, "ActionDialogFragment", R.id.listView)).performItemClick(null, 0, 0);
        Intent dexter = shadowOf(main).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        waitFor(() -> context.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private byte[] pdf(String content) throws Exception {
        // One-element array as a holder the anonymous callback can write to; a failure leaves it
        // null, and waitFor then fails the test.
        File[] file = new File[1];
        ProgramPDFCreator creator = new ProgramPDFCreator(context, program(exercise("Run", "r.png", content)));
        creator.setCallback(new PDFCreatorCallback() {
            public void creatorDidFinish(File result) {
                file[0] = result;
            }

            public void creatorDidFail() {
            }
        });
        creator.buildPdf();
        waitFor(() -> file[0] != null);
        byte[] bytes = Files.readAllBytes(file[0].toPath());
        // Each single-exercise PDF must come out as one page.
        assertTrue(new String(bytes, "ISO-8859-1").contains("/Count 1 "));
        return bytes;
    }

    @Test
    public void distancesPrintInYardsRoundedToFivesOnlyForEnglishWithTheSetting() throws Exception {
        // The yard setting is stored once; only the locale changes between the runs below.
        context.getSharedPreferences(context.getString(R.string.appPreferences), 0).edit().putBoolean("measureTypeYard", true).commit();
        String tagged = "<meters>40x20</meters> then <meters>12</meters>";
        Locale.setDefault(Locale.ENGLISH);
        byte[] yards = pdf(tagged);
        // Under English, the tagged meters become yards rounded to fives: 40 m is 43.7 yd, which
        // rounds to 45; 20 m is 21.9 yd, which rounds to 20; and 12 m is 13.1 yd, which rounds to
        // 15. The byte-for-byte comparison also requires identical content to give identical
        // files.
        assertArrayEquals(pdf("45x20 yd then 15 yd"), yards);
        // Makes sure the comparison can fail: the plain meter text must give different bytes from
        // the yard version.
        assertFalse(Arrays.equals(pdf("40x20 m then 12 m"), yards));
        Locale.setDefault(Locale.GERMAN);
        // Under German, the setting is ignored, and the tags print as plain meters.
        assertArrayEquals(pdf("40x20 m then 12 m"), pdf(tagged));
    }
}
