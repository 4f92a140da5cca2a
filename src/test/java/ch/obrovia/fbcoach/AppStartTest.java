package ch.obrovia.fbcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheNextScreenAfterItsDelayAndMainShowsTheDrawerMenu() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartSlidesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = main.findViewById(R.id.drawerMenuList);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            texts.append(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.drawerItemText)).getText()).append('|');
        assertEquals("Training|Training|Store|Program|Search|Favorites|Training tips|General|Share|Feedback|"
                + "Settings|Newsletter|Imprint|Version|2.11.7 (107)|", texts.toString());
    }
}
