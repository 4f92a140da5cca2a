/*
 * Walks MainActivity's category and exercise lists over the English content that
 * TrainingTest.storeEnglishContent stores before each test, checking row text, counters,
 * highlighting, sort order and packet locking. open builds a fresh activity and clicks through
 * list positions, and waitForList polls until a shown list with a new adapter appears. rows
 * flattens a list into one "|"-terminated string; purchases recorded in a test are cleared after
 * it.
 */
package ch.obrovia.fbcoach.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.obrovia.fbcoach.MainActivity;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModelPacket;
import ch.obrovia.fbcoach.training.exercises.ExerciseViewModel;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private MainActivity main;

    @Before
    public void fillDatabase() throws Exception {
        TrainingTest.storeEnglishContent();
    }

    @After
    public void clearPurchases() {
        BillingClient.clearPurchasesForTest();
    }

    /**
     * Checks both list ids each round and returns the first one that is shown and has an adapter
     * other than previous; with null, any adapter counts. After 250 rounds of 20 ms it throws
     * AssertionError.
     */
    private ListView waitForList(Object previous) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[]{R.id.categoriesListView, R.id.exercisesListView}) {
                ListView list = main.findViewById(id);
                if (list != null && list.isShown() && list.getAdapter() != null && list.getAdapter() != previous)
                    return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no list");
    }

    /**
     * Exercise rows give the name plus " open" or " locked" for packet exercises; any other row is
     * rendered and read for title and counter, with " special" when its background equals
     * color_special_background. A background that is not a ColorDrawable fails the cast.
     */
    private String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ExerciseViewModel) {
                ExerciseDataModel exercise = ((ExerciseViewModel) item).getExerciseDataModel();
                text.append(exercise.getName());
                if (exercise instanceof ExerciseDataModelPacket)
                    text.append(((ExerciseDataModelPacket) exercise).isEnabled() ? " open" : " locked");
            } else {
                View row = list.getAdapter().getView(i, null, list);
                int background = ((ColorDrawable) row.findViewById(R.id.categoryRegularItem).getBackground()).getColor();
                text.append(((TextView) row.findViewById(R.id.categoryTitleText)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.categoryCounterText)).getText())
                        .append(background == main.getColor(R.color.color_special_background) ? " special" : "");
            }
            text.append('|');
        }
        return text.toString();
    }

    /**
     * Each position is clicked on the list just found, then the next list is awaited, so open(1,
     * 1) goes to Technique and then its second row, Shooting.
     */
    private ListView open(int... positions) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ListView list = waitForList(null);
        for (int position : positions) {
            list.performItemClick(null, position, position);
            list = waitForList(list.getAdapter());
        }
        return list;
    }

    @Test
    public void categoriesShowTheirExercisesSubcategoriesAndSubscriptionOnlyRows() throws Exception {
        ListView top = open();
        // Goalkeeping has the special background color.
        assertEquals("Warm-up 3|Technique 5|Goalkeeping 1 special|", rows(top));
        top.performItemClick(null, 1, 1);
        assertEquals("Passing 3|Shooting 2|", rows(waitForList(top.getAdapter())));
    }

    @Test
    public void exercisesSortByTheChosenColumnAndPacketsOpenOnlyWhenSubscribed() throws Exception {
        ListView warmUp = open(0);
        assertEquals("Dynamic stretching|Rondo 4v1|Agility ladder video|", rows(warmUp));
        // The center segment sorts by name, as the alphabetical result shows; the right segment
        // gives a third order.
        main.findViewById(R.id.centerSegmentButton).performClick();
        ListView byName = waitForList(warmUp.getAdapter());
        assertEquals("Agility ladder video|Dynamic stretching|Rondo 4v1|", rows(byName));
        main.findViewById(R.id.rightSegmentButton).performClick();
        assertEquals("Agility ladder video|Rondo 4v1|Dynamic stretching|", rows(waitForList(byName.getAdapter())));

        // Volley shooting is a packet exercise and stays locked with no purchase.
        assertEquals("Finishing drill|Volley shooting locked|", rows(open(1, 1)));
        // After a monthly subscription is recorded, a fresh activity shows the same packet
        // exercise as open.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, "subscription_monthly");
        assertEquals("Finishing drill|Volley shooting open|", rows(open(1, 1)));
    }
}
