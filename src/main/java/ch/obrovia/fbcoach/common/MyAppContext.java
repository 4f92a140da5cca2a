/*
 * Runs once per process start. It builds the Retrofit client, starts two background downloads that
 * store categories and exercises in the local database, sets up the time library, push messaging
 * and the Drive helper, and loads the purchases saved to a file. After that it acts as a shared
 * hub for screens. Purchase state lives in two places that must agree: the purchasedUpgradKey flag
 * in preferences and the purchasedItems list. getPurchasedPackagesAsInts and getPurchaseableItems
 * read both, and updatePurchasedItems writes both. It also relays push-registration events to
 * registered listeners.
 */
package ch.obrovia.fbcoach.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import ch.obrovia.fbcoach.BuildConfig;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.api.CategoryApiModel;
import ch.obrovia.fbcoach.api.ExerciseApiModel;
import ch.obrovia.fbcoach.api.FbCoachAPI;
import ch.obrovia.fbcoach.common.database.MyCoachDatabase;
import ch.obrovia.fbcoach.store.PurchasableItemModel;
import ch.obrovia.fbcoach.store.PurchaseableItemStorageAdapter;
import ch.obrovia.fbcoach.util.GoogleDriveManager;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.danlew.android.joda.JodaTimeAndroid;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyAppContext extends MultiDexApplication {

    private FbCoachAPI api;
    private boolean isSubscriptionActive = false;
    private PurchasedPackageManager purchasedPackageManager;
    /**
     * Loaded in onCreate and replaced by updatePurchasedItems. After onCreate it is never null.
     */
    private List<PurchasableItemModel> purchasedItems;
    private PurchaseableItemStorageAdapter storageAdapter;
    /**
     * Created only near the end of onCreate, so listeners may be registered only after startup has
     * finished.
     */
    private List<IGlobalAppEventsListener> globalAppEventsListeners;
    private boolean googlePlayServicesEnabled;
    public static int gcmRetryCounter = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // The same preferences file is reopened by the purchase methods below, so the flags
        // written there are the ones read here.
        final SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.appPreferences), MODE_PRIVATE);

        // The base URL comes from the system property "fbcoach.apiBaseUrl" when it is set, and
        // otherwise from the default shown.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("fbcoach.apiBaseUrl", "https://api.example/fcapp/admin/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(FbCoachAPI.class);

        final String language = getResources().getString(R.string.language);

        Call<List<CategoryApiModel>> categoriesCall = api.getCategories(language, "3");
        // enqueue returns at once, so onCreate does not wait for the network. On Android, Retrofit
        // delivers the callbacks on the main thread.
        categoriesCall.enqueue(new Callback<List<CategoryApiModel>>() {
            @Override
            public void onResponse(Call<List<CategoryApiModel>> call, Response<List<CategoryApiModel>> response) {
                // A null body (as Retrofit gives for non-success responses) and an empty list both
                // leave the database untouched.
                if(response.body() == null) {
                    return;
                }
                if(response.body().size() == 0) {
                    return;
                }
                MyCoachDatabase db = new MyCoachDatabase(getApplicationContext());
                db.addCategories(response.body());
            }

            @Override
            public void onFailure(Call<List<CategoryApiModel>> call, Throwable t) {
                t.printStackTrace();
            }
        });

        // The key includes the language, so each content language keeps its own timestamp. It is 0
        // when nothing has been stored yet.
        int lastExercisesUpdate = preferences.getInt("exercises_updated_at_3_" + language, 0);

        Call<List<ExerciseApiModel>> exercisesCall = api.getExercises(language,  lastExercisesUpdate, BuildConfig.VERSION_CODE);
        exercisesCall.enqueue(new Callback<List<ExerciseApiModel>>() {
            @Override
            public void onResponse(Call<List<ExerciseApiModel>> call, Response<List<ExerciseApiModel>> response) {
                if(response.body() == null) {
                    return;
                }
                if(response.body().size() == 0) {
                    return;
                }
                MyCoachDatabase db = new MyCoachDatabase(getApplicationContext());
                db.addExercises(response.body());
                // Converts milliseconds to seconds so the value fits in an int. For example,
                // 1,700,000,000,123 ms becomes 1,700,000,000. The timestamp moves forward only
                // after a non-empty list is stored, so failed or empty replies keep the previous
                // value.
                int now = (int) (new Date().getTime() / 1000);
                preferences.edit().putInt("exercises_updated_at_3_" + language, now).apply();
            }

            @Override
            public void onFailure(Call<List<ExerciseApiModel>> call, Throwable t) {
                t.printStackTrace();
            }
        });

        JodaTimeAndroid.init(this);

        OneSignal.startInit(this).init();
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                System.out.println("User ID: " + playerId);
            }
        });

        purchasedPackageManager = new PurchasedPackageManager();
        storageAdapter = new PurchaseableItemStorageAdapter(this);
        purchasedItems = storageAdapter.loadPurchaseableItemsFromPath(getResources().getString(R.string.purchasedItemsFilename));

        // The storage adapter can return null, for example before any purchase was saved. An empty
        // list keeps later loops from failing.
        if (purchasedItems == null) {
            purchasedItems = new ArrayList<>();
        }

        globalAppEventsListeners = new ArrayList<>();
        GoogleDriveManager.init(this);
    }

    public FbCoachAPI getApi() {
        return api;
    }

    public String getPurchasedPackages() {
        String result = TextUtils.join(",", getPurchasedPackagesAsInts());
        return result;
    }

    /**
     * Combines two sources into a set, which drops duplicates. The base numbers come from the
     * manager according to the purchasedUpgradKey flag. The other numbers are parsed from each
     * stored SKU after its first "t". For "packet15", "t" is at index 5, so "15" is taken and then
     * mapped to 14.
     */
    public Set<Integer> getPurchasedPackagesAsInts() {
        List<Integer> ints = purchasedPackageManager.getPurchasedPackages(getSharedPreferences(getResources().getString(R.string.appPreferences), MODE_PRIVATE).getBoolean(getResources().getString(R.string.purchasedUpgradKey), false));
        Set<Integer> result = new HashSet<>();
        for(Integer anInt : ints) {
            result.add(Integer.parseInt(anInt.toString()));
        }
        for (int i = 0; i < purchasedItems.size(); i++) {
            int lastIndex = purchasedItems.get(i).getSku().indexOf("t");
            String packageNo = purchasedItems.get(i).getSku().substring(lastIndex + 1);
            // The upgrade SKU "packet_upgrade" leaves the suffix "_upgrade", which is not a number
            // and must be skipped before parsing.
            if (packageNo.equals("_upgrade")) { // Skip upgrade
                continue;
            }
            // Map store package numbers to content package numbers
            if(packageNo.equals("15")) packageNo = "14";
            if(packageNo.equals("16")) packageNo = "15";
            if(packageNo.equals("12")) packageNo = "10";
            if(packageNo.equals("9")) packageNo = "12";

            // A suffix that is not numeric makes parseInt throw NumberFormatException.
            result.add(Integer.parseInt(packageNo));
        }
        return result;
    }

    /**
     * When showUpgradePackage is set, the upgrade item goes first and the manager is called with
     * true (shouldShowUpgrade), so the older packets are left out whatever purchasedUpgradKey
     * says. Otherwise the list depends only on purchasedUpgradKey.
     */
    public List<PurchasableItemModel> getPurchaseableItems() {
        List<PurchasableItemModel> result = new ArrayList<>();
        final SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.appPreferences), MODE_PRIVATE);
        boolean shouldShowUpgrade = preferences.getBoolean(getResources().getString(R.string.showUpgradePackage), false);
        boolean shouldHideOtherPackages = preferences.getBoolean(getResources().getString(R.string.purchasedUpgradKey), false);

        if (shouldShowUpgrade) {
            PurchasableItemModel upgradeModel = new PurchasableItemModel();
            upgradeModel.setSku("packet_upgrade");
            upgradeModel.setContentCount(0);
            result.add(0, upgradeModel);
            result.addAll(purchasedPackageManager.getPurchaseableItems(shouldShowUpgrade));
        } else {
            result = purchasedPackageManager.getPurchaseableItems(shouldHideOtherPackages);
        }
        return result;
    }

    public void setGooglePlayServicesEnabled(boolean googlePlayServicesEnabled) {
        this.googlePlayServicesEnabled = googlePlayServicesEnabled;
    }

    public boolean isGooglePlayServicesEnabled() {
        return googlePlayServicesEnabled;
    }

    public void registerGlobalAppEventListener(IGlobalAppEventsListener eventsListener) {
        globalAppEventsListeners.add(eventsListener);
    }

    public void unregisterGlobalAppEventListener(IGlobalAppEventsListener eventsListener) {
        globalAppEventsListeners.remove(eventsListener);
    }

    /**
     * Calls each listener in the order it registered. Listeners must not register or unregister
     * during this loop, because the ArrayList iterator would throw.
     */
    public void pushRegistrationCompleted() {
        for (IGlobalAppEventsListener listener : globalAppEventsListeners) {
            listener.pushRegistrationCompleted();
        }
    }

    public void pushRegistrationFailed() {
        for (IGlobalAppEventsListener listener : globalAppEventsListeners) {
            listener.pushRegistrationFailed();
        }
    }

    public void pushUnregistrationCompleted() {
        for (IGlobalAppEventsListener listener : globalAppEventsListeners) {
            listener.pushUnregistrationCompleted();
        }
    }

    /**
     * The flag is written with commit, which is synchronous, before the list is replaced. Setting
     * the hide flag also sets showUpgradePackage, and that switches getPurchaseableItems to its
     * upgrade branch from then on. The new list is held in memory and written to the same file
     * that onCreate loads.
     */
    public void updatePurchasedItems(List<PurchasableItemModel> purchaseableItemModels, boolean shouldHideOtherPackages) {
        final SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.appPreferences), MODE_PRIVATE);
        preferences.edit().putBoolean(getResources().getString(R.string.purchasedUpgradKey), shouldHideOtherPackages).commit();
        if (shouldHideOtherPackages) {
            preferences.edit().putBoolean(getResources().getString(R.string.showUpgradePackage), true).commit();
        }
        purchasedItems = purchaseableItemModels;
        storageAdapter.writePurchaseableItemsToPath(purchaseableItemModels, getResources().getString(R.string.purchasedItemsFilename));
    }

    /**
     * Returns true only if the manager accepts every SKU for the current default language. An
     * empty set gives true. Once the result is false, the short-circuit skips any further manager
     * calls.
     */
    public boolean skusAvailableInCurrentLanguage(Set<String> skuSet) {
        boolean result = true;
        for (String sku : skuSet) {
            if (!result || !purchasedPackageManager.inAppProductAvailableInLanguage(sku, Locale.getDefault().getLanguage())) {
                result = false;
            }
        }
        return result;
    }
    /**
     * Kept only in memory, so it is false again after every process start until
     * setSubscriptionActive runs.
     */
    public boolean isSubscriptionActive() {
        return isSubscriptionActive;
    }

    public void setSubscriptionActive(boolean isSubscriptionActive) {
        this.isSubscriptionActive = isSubscriptionActive;
    }
}
