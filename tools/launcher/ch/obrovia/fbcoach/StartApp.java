/*
 * Runs the app from its launcher entry to its first real screen, against a local content server
 * started once for the class. launch builds the splash activity and polls the database while
 * idling the main looper until the start-up sync has stored data. It then advances the clock,
 * builds whichever activity the splash started, and renders and walks that activity's view tree.
 */
package ch.obrovia.fbcoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.obrovia.fbcoach.common.database.MyCoachDatabase;

import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README), not a test of the suite: launches SplashScreenActivity as the
 * launcher does, runs the main looper past the splash delay, opens the screen it started, saves
 * what that screen shows as target/start-screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Port 0 lets the system pick a free port, and the base URL property is set here so it is in
     * place before launch builds any activity.
     */
    @BeforeClass
    public static void startContentServer() throws Exception {
        int port = ContentServer.start(0).getAddress().getPort();
        System.setProperty("fbcoach.apiBaseUrl", "http://127.0.0.1:" + port + "/");
    }

    @Test
    public void launch() throws Exception {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launchIntent).setup().get();
        // The start-up sync answers on the main looper, as on a phone: let it store what the server sent.
        MyCoachDatabase db = new MyCoachDatabase(splash);
        // Polls at most 250 times at 20 ms, about 5 s, stopping once getCategories(0) and the
        // empty-query exercise search both return something. The real sleep gives the server's
        // answer time to arrive, and idle() then runs what was posted to the main looper.
        for (int i = 0; i < 250 && (db.getCategories(0).isEmpty() || db.searchExercises("").isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the main looper's clock 1.6 s ahead, so messages the splash posted with a delay up
        // to that long run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        // This is null if the splash started nothing, and the next line then fails with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a root that was never laid out still
        // gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + nextClass.getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
        System.out.println("Saved: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Skips hidden views together with their whole subtree, and prints non-empty texts depth-first
     * in child order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
