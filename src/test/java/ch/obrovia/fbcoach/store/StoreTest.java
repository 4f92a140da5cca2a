/*
 * Checks the store screen of MainActivity and the purchase bookkeeping in MyAppContext, using the
 * billing client's test hooks to record purchases before the store opens and to clear them. unpaid
 * runs before and after every test to restore the default locale and drop all recorded purchases,
 * so no test sees another's language or purchases. Store rows are built straight from the adapter,
 * and most expected values are compared as rendered strings such as names, counts, prices and
 * button labels.
 */
package ch.obrovia.fbcoach.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.obrovia.fbcoach.MainActivity;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.api.ExerciseApiModel;
import ch.obrovia.fbcoach.common.MyAppContext;
import ch.obrovia.fbcoach.common.database.MyCoachDatabase;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModelPacket;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The cast requires the test application to be MyAppContext; purchase state is read from it
     * directly.
     */
    private final MyAppContext app = (MyAppContext) RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit creates the test instance, before any test changes the locale.
     */
    private final Locale defaultLocale = Locale.getDefault();

    /**
     * The same method runs before and after each test, so a failed test cannot leak its locale or
     * purchases into the next one.
     */
    @Before
    @After
    public void unpaid() {
        Locale.setDefault(defaultLocale);
        BillingClient.clearPurchasesForTest();
    }

    /**
     * The start-screen extra set to the store value makes the activity open on the store; idling
     * lets the list load before it is returned.
     */
    private MainActivity openStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(app.getString(R.string.extraKey_startScreen), app.getString(R.string.extraKey_storeValue))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Passing a null convertView makes the adapter build a new row each call, so rows beyond the
     * visible area can be read, and a row must be fetched again to see later changes.
     */
    private View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.storeListView);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Linear scan on the packet name; returns null when no row has that name, which tests use to
     * assert a packet is not offered.
     */
    private View row(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.storeListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text(row(main, i), R.id.storePacketName).equals(name))
                return row(main, i);
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Flattens items to "sku:contentCount" strings so a whole list, order included, can be
     * compared as one string.
     */
    private List<String> skus(List<PurchasableItemModel> items) {
        List<String> skus = new ArrayList<>();
        for (PurchasableItemModel item : items)
            skus.add(item.getSku() + ":" + item.getContentCount());
        return skus;
    }

    /**
     * Builds items with only the SKU set, enough for updatePurchasedItems.
     */
    private List<PurchasableItemModel> items(String... skus) {
        List<PurchasableItemModel> items = new ArrayList<>();
        for (String sku : skus) {
            PurchasableItemModel item = new PurchasableItemModel();
            item.setSku(sku);
            items.add(item);
        }
        return items;
    }

    @Test
    public void storeListsThePacketsOfTheLanguageWithTheirDetails() {
        // German is set before the store opens so the listed packets are the German set: 22 rows,
        // first "Training packet 27", and no "Training packet 7".
        Locale.setDefault(Locale.GERMAN);
        MainActivity main = openStore();
        // titleTxt is looked up from the window's root view, outside the content container.
        assertEquals(app.getString(R.string.store), text(main.findViewById(R.id.contentContainer).getRootView(), R.id.titleTxt));
        assertEquals(22, ((ListView) main.findViewById(R.id.storeListView)).getAdapter().getCount());
        View first = row(main, 0);
        assertEquals("Training packet 27", text(first, R.id.storePacketName));
        assertEquals("24 exercises", text(first, R.id.storePacketContentCount));
        assertEquals("$4.99", text(first, R.id.storePacketPrice));
        assertTrue(first.findViewById(R.id.storePacketBuyButton).isEnabled());
        assertNull(row(main, "Training packet 7"));
    }

    @Test
    public void buyingEndsUnpaid() {
        MainActivity main = openStore();
        row(main, "Training packet 15").findViewById(R.id.storePacketBuyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy", text(row(main, "Training packet 15"), R.id.storePacketBuyButton));
        // Clicking buy with nothing recorded leaves the button at "Buy" and the purchased set at
        // just 0, the value present with no purchase at all.
        assertEquals(new HashSet<>(Arrays.asList(0)), app.getPurchasedPackagesAsInts());
    }

    @Test
    public void recordedPurchaseIsMarkedUnlocksItsExercisesAndSurvivesARestart() {
        // Seeds exercise 106 in category 3 with contentPackage 14; loaded back, it is a packet
        // exercise and still locked.
        new MyCoachDatabase(app).addExercises(Arrays.asList(new Gson().fromJson(
                "[{id:106,category:3,name:'Wall passes',content:'',imageOrVideoId:'106.png',contentPackage:14}]", ExerciseApiModel[].class)));
        assertFalse(((ExerciseDataModelPacket) new MyCoachDatabase(app).getExercises(3).get(0)).isEnabled());

        // Recording packet15 before opening the store marks its row "Purchased" and disabled, and
        // the seeded package 14 exercise becomes enabled.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, "packet15");
        MainActivity main = openStore();
        Button buy = row(main, "Training packet 15").findViewById(R.id.storePacketBuyButton);
        assertEquals("Purchased", buy.getText().toString());
        assertFalse(buy.isEnabled());
        assertTrue(((ExerciseDataModelPacket) new MyCoachDatabase(app).getExercises(3).get(0)).isEnabled());

        // Purchases are dropped from the billing client before onCreate runs again, so package 14
        // in the result must come from what the app kept during the store visit.
        BillingClient.clearPurchasesForTest();
        app.onCreate();
        assertEquals(new HashSet<>(Arrays.asList(0, 14)), app.getPurchasedPackagesAsInts());
    }

    @Test
    public void recordedUpgradeUnlocksTheBasePacketsAndIsThenOfferedAsBoughtInsteadOfThem() {
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, "packet_upgrade");
        openStore();
        // After the upgrade is recorded, the first store opening adds packages 1, 9 and 13;
        // assertions on rows use a second store instance.
        assertTrue(app.getPurchasedPackagesAsInts().containsAll(Arrays.asList(1, 9, 13)));
        MainActivity main = openStore();
        // The upgrade row is first and reads "Purchased", and "Training packet 1" is no longer
        // offered on its own.
        assertEquals("Upgrade Purchased", text(row(main, 0), R.id.storePacketName) + " " + text(row(main, 0), R.id.storePacketBuyButton));
        assertNull(row(main, "Training packet 1"));
    }

    @Test
    public void subscriptionScreenShowsBothOffersAndTheSubscribedOne() {
        MainActivity main = openStore();
        main.findViewById(R.id.storeSubscriptionsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.findViewById(R.id.progress_container).getRootView();
        // The progress container is gone once the subscription prices are loaded.
        assertEquals(View.GONE, page.findViewById(R.id.progress_container).getVisibility());
        assertEquals("Monthly subscription $2.99 Yearly subscription $24.99", text(page, R.id.title_monthly) + " " + text(page, R.id.price_monthly)
                + " " + text(page, R.id.title_yearly) + " " + text(page, R.id.price_yearly));
        page.findViewById(R.id.subscribe_monthly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking subscribe with no recorded purchase leaves the label at "Subscribe".
        assertEquals("Subscribe", text(page, R.id.subscribe_monthly));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back pops the subscription screen, leaving an empty back stack before the second
        // visit.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, "subscription_yearly");
        main.findViewById(R.id.storeSubscriptionsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = main.findViewById(R.id.progress_container).getRootView();
        // With the yearly subscription recorded, only its button reads "Subscribed" and is
        // disabled; monthly stays enabled.
        assertEquals("Subscribed", text(page, R.id.subscribe_yearly));
        assertFalse(page.findViewById(R.id.subscribe_yearly).isEnabled());
        assertTrue(page.findViewById(R.id.subscribe_monthly).isEnabled());
    }

    @Test
    public void purchasedPackagesAreRemapped() {
        app.updatePurchasedItems(items("packet15", "packet16", "packet12", "packet9", "packet3", "packet_upgrade"), false);
        // Set equality ignores order but fails on any missing or extra package number.
        assertEquals(new HashSet<>(Arrays.asList(0, 14, 15, 10, 12, 3)), app.getPurchasedPackagesAsInts());
    }

    @Test
    public void purchaseableItemsFollowTheLanguage() {
        // Under the default locale restored by unpaid, 17 SKUs are offered in this order with
        // these content counts.
        assertEquals("[packet28:29, packet23:24, packet24:24, packet21:24, packet18:24, packet17:24, packet16:21, packet12:24, packet15:24, "
                + "packet1:48, packet2:48, packet3:48, packet4:48, packet5:32, packet6:32, packet8:31, packet9:29]", skus(app.getPurchaseableItems()).toString());
        // Dutch gives a shorter list of 8, which includes packet7 while dropping most others.
        Locale.setDefault(new Locale("nl"));
        assertEquals("[packet12:24, packet1:48, packet2:48, packet3:48, packet4:48, packet7:32, packet8:31, packet9:29]", skus(app.getPurchaseableItems()).toString());
    }
}
