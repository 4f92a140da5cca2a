/*
 * Robolectric tests of the app's shell: where the splash screen routes, the start slides, the
 * drawer menu, the back key, and the rating and Dutch prompts that appear when the main screen
 * starts. The helpers splashRoute, startMain and content advance or idle the main looper so that
 * delayed starts, dialogs and fragment transactions have run before a test checks them.
 * Preferences written by one activity are read back through the shared application context within
 * a test. The default locale is global to the JVM, so it is restored after each test.
 */
package ch.obrovia.fbcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import ch.obrovia.fbcoach.favorites.FavoritesContentFragment;
import ch.obrovia.fbcoach.feedback.FeedbackContentFragment;
import ch.obrovia.fbcoach.imprint.ImprintContentFragment;
import ch.obrovia.fbcoach.newsletter.NewsletterContentFragment;
import ch.obrovia.fbcoach.program.ProgramContentFragment;
import ch.obrovia.fbcoach.search.SearchContentFragment;
import ch.obrovia.fbcoach.settings.SettingsContentFragment;
import ch.obrovia.fbcoach.store.StoreContentFragment;
import ch.obrovia.fbcoach.tips.TrainingTipsContentFragment;
import ch.obrovia.fbcoach.training.TrainingContentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * This is the Robolectric application; preferences read through it show what the activities
     * under test wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the locale, so
     * restoreLocale can put it back.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * Asserts that the splash screen waits longer than 1000 ms but at most 1600 ms, then finishes,
     * and returns the intent it started.
     */
    private Intent splashRoute(Intent launch) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // peekNextStartedActivity leaves the queue untouched, so the start checked for after the
        // second idle is still there.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns, so the next splashRoute call sees
        // only its own start.
        return shadowOf(splash).getNextStartedActivity();
    }

    private SharedPreferences appPreferences() {
        // This is the named preferences file that holds the splash counter and the upgrade flag,
        // not the default preferences file used for the slides.
        return context.getSharedPreferences(context.getString(R.string.appPreferences), Context.MODE_PRIVATE);
    }

    private void completeSlides() {
        // commit writes synchronously, so the flag is already stored when the splash screen reads
        // it and skips the slides.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("START_SLIDES_COMPLETED", true).commit();
    }

    @Test
    public void splashShowsWhatsNewAtMostMaxPlusOneTimesThenMain() {
        completeSlides();
        // On each of the first four launches the what's-new screen is expected, and the stored
        // counter must equal the launch number afterwards.
        for (int shown = 1; shown <= 4; shown++) {
            assertEquals(SplashTextActivity.class.getName(), splashRoute(new Intent()).getComponent().getClassName());
            assertEquals(shown, appPreferences().getInt(context.getString(R.string.videoSplashScreenCounterPrefKey), 0));
        }
        // Built on its own rather than from the splash intent; its continue button must open main
        // and finish itself.
        SplashTextActivity whatsNew = Robolectric.buildActivity(SplashTextActivity.class).setup().get();
        whatsNew.findViewById(R.id.continueButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(whatsNew).getNextStartedActivity().getComponent().getClassName());
        assertTrue(whatsNew.isFinishing());
        // After four showings, the fifth launch goes straight to main and carries no start-screen
        // extra.
        Intent main = splashRoute(new Intent());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra(context.getString(R.string.extraKey_startScreen)));
    }

    @Test
    public void splashRoutesToMainWithTheStoreOrThePushTarget() {
        completeSlides();
        // The extra under the long key and a push target are sent together; the store screen wins
        // over the push target, and the upgrade flag is stored as well.
        Intent store = splashRoute(new Intent().putExtra("9FC85E18B83CBD814F1AB4949483325631F9A19A2FC55FFCA3", true)
                .putExtra(context.getString(R.string.extraKey_push), "program"));
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(context.getString(R.string.extraKey_storeScreen), store.getStringExtra(context.getString(R.string.extraKey_startScreen)));
        assertTrue(appPreferences().getBoolean(context.getString(R.string.showUpgradePackage), false));

        // With only a push extra, its value is passed on unchanged as the start screen.
        Intent push = splashRoute(new Intent().putExtra(context.getString(R.string.extraKey_push), "newsletter"));
        assertEquals(MainActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("newsletter", push.getStringExtra(context.getString(R.string.extraKey_startScreen)));
    }

    @Test
    public void slidesOnlyForGermanOrEnglishAndTheirEndOpensMainWithTheTarget() {
        // For a locale other than German or English, the slides are skipped and still marked as
        // completed.
        Locale.setDefault(Locale.FRENCH);
        assertEquals(MainActivity.class.getName(), splashRoute(new Intent()).getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("START_SLIDES_COMPLETED", false));

        // Clearing the default preferences removes the completion flag left by the French run, so
        // the German launch is shown the slides again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        Locale.setDefault(Locale.GERMAN);
        // The push target is given to the slides and must still reach main at their end.
        Intent slides = splashRoute(new Intent().putExtra(context.getString(R.string.extraKey_push), "program"));
        assertEquals(StartSlidesActivity.class.getName(), slides.getComponent().getClassName());

        StartSlidesActivity activity = Robolectric.buildActivity(StartSlidesActivity.class, slides).setup().get();
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        // Two clicks start nothing; the third click is the one that leaves the slides.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.nextButton).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("program", main.getStringExtra(context.getString(R.string.extraKey_startScreen)));
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("START_SLIDES_COMPLETED", false));
    }

    private MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets the work posted during setup run, including fragment transactions and the
        // rating or info dialogs, before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Fragment content(MainActivity main) {
        // Pending fragment transactions are run first, so the lookup sees the screen that the last
        // click chose.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        MainActivity main = startMain(new Intent().putExtra(context.getString(R.string.extraKey_startScreen), "program"));
        assertTrue(content(main) instanceof ProgramContentFragment);

        ListView menu = main.findViewById(R.id.drawerMenuList);
        // Indexed by drawer position: a class is the screen that position must show, and null
        // means the click leaves the same fragment instance in place.
        Class<?>[] screens = {null, TrainingContentFragment.class, StoreContentFragment.class, ProgramContentFragment.class,
                SearchContentFragment.class, FavoritesContentFragment.class, TrainingTipsContentFragment.class, null, null,
                FeedbackContentFragment.class, SettingsContentFragment.class, NewsletterContentFragment.class, ImprintContentFragment.class};
        for (int position = 0; position < screens.length; position++) {
            Fragment before = content(main);
            // The item id passed is the position, so the activity can be told the entry by either
            // value.
            menu.performItemClick(null, position, position);
            if (screens[position] == null)
                assertTrue(content(main) == before);
            else
                assertEquals(screens[position], content(main).getClass());
        }
        // Position 8 is clicked again here because its result is a started intent, not a fragment:
        // a chooser that wraps a share intent carrying the share text.
        menu.performItemClick(null, 8, 8);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.shareViaEmailText),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // A fresh activity is started under German, where position 12 starts a view intent for a
        // web page; in the loop above it opened the imprint screen.
        Locale.setDefault(Locale.GERMAN);
        main = startMain(new Intent());
        ((ListView) main.findViewById(R.id.drawerMenuList)).performItemClick(null, 12, 12);
        Intent offers = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offers.getAction());
        assertEquals("https://www.sample-publisher.example/app/", offers.getDataString());
    }

    /** Runs the drawer's slide to its end; Robolectric draws no frames that would step it. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 20 ms advance the clock by 1.2 s in all, and each computeScroll moves the
        // drawer's slide on by one step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInTheScreenThenAsksToExit() {
        MainActivity main = startMain(new Intent());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The menu key opens the drawer; settle has to run before isDrawerOpen reports the end of
        // the slide.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.drawerMenuContainer)));

        ((ListView) main.findViewById(R.id.drawerMenuList)).performItemClick(null, 6, 6);
        // Called only to idle, so the tips screen is attached before its list is looked up.
        content(main);
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        settle(drawer);
        // Tapping the first tip adds exactly one back-stack entry, and the following back presses
        // are checked against it.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        // With the drawer open, the first back only closes the drawer and leaves the back stack at
        // 1.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.drawerMenuContainer)));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // The second back pops the tip, and no exit question appears yet.
        main.onBackPressed();
        settle(drawer);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the back stack empty, back asks for confirmation, and its positive button finishes
        // the activity.
        main.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingIsAskedFromTheFifthLaunchUntilRated() {
        // Each startMain is one launch, and the counter is kept in preferences between them, so
        // four launches show no dialog and the fifth does.
        for (int launch = 1; launch < 5; launch++)
            startMain(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity main = startMain(new Intent());
        // The rating button must open the store page built from the application id, shown here as
        // the expected data string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=ch.obrovia.fbcoach.lite", shadowOf(main).getNextStartedActivity().getDataString());
        // reset drops the recorded dialog, so the null check below sees only dialogs from the
        // sixth launch; rating set the stop flag, so none appears.
        ShadowAlertDialog.reset();
        startMain(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void inAppProductsInfoShowsOnceForDutch() {
        // Under Dutch, the first start shows the in-app product message; after a reset, the second
        // start shows no dialog, so the message is shown only once.
        Locale.setDefault(new Locale("nl"));
        startMain(new Intent());
        assertEquals(context.getString(R.string.dutch_newInAppProductPromptMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        startMain(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
