/*
 * Wraps the billing client. startSetup connects, and on success the caller runs
 * queryAvailableProducts and then queryPurchasedProducts, because the second matches purchases
 * against the items the first left in purchaseableItems and flags those objects in place. The
 * details found by the first query are also kept by SKU in skuDetailsBySku, which purchaseItem
 * needs to open a purchase flow. A purchase is acknowledged whenever it is seen in the PURCHASED
 * state, both in queryPurchasedProducts and when a flow ends in onPurchasesUpdated. The results go
 * to the app context and to the single callback.
 */
package ch.obrovia.fbcoach.store;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import ch.obrovia.fbcoach.common.MyAppContext;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the billing client for one screen. Each step reports to the callback on the main
 * thread: setup, the details of the purchasable items, the purchased items, a finished purchase.
 */
public class PlayStoreUtility implements PurchasesUpdatedListener {

    private static final String TAG = "PlayStoreUtility";
    /**
     * Buying this SKU sets the upgrade flag that queryPurchasedProducts passes to the app context.
     */
    private static final String UPGRADE_SKU = "packet_upgrade";

    //**********************************************************************************************
    // Properties
    //**********************************************************************************************
    private IPlayStoreUtilityCallback callback;
    /**
     * Taken from the activity's application, which must be a MyAppContext or the constructor fails
     * on the cast; it supplies the offered items and receives the purchase state.
     */
    private MyAppContext appContext;
    /**
     * Built once per utility with this object as its listener, so the end of every purchase flow
     * arrives in onPurchasesUpdated.
     */
    private BillingClient billingClient;

    /** The items of the last queryAvailableProducts, with their store details. */
    private List<PurchasableItemModel> purchaseableItems = new ArrayList<>();
    /** The store details by SKU, needed to start a purchase flow. */
    private Map<String, SkuDetails> skuDetailsBySku = new HashMap<>();

    //**********************************************************************************************
    // Functions
    //**********************************************************************************************
    public PlayStoreUtility(Activity activity, IPlayStoreUtilityCallback callback) {
        this.callback = callback;
        this.appContext = (MyAppContext) activity.getApplication();
        // Pending purchases are enabled, so purchases can arrive in a state other than PURCHASED;
        // every loop below checks the state before treating one as bought.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Must run first: the chain continues only when setup answers OK, and any other outcome, like
     * a later disconnect, is only logged.
     */
    public void startSetup() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.playStoreUtilitySetupSuccessfully();
                } else {
                    Log.w(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    //**********************************************************************************************

    /**
     * Looks up name, description and price of the items the app offers now.
     */
    public void queryAvailableProducts() {
        // The store's texts are written into these item objects in place, and this same list later
        // becomes purchaseableItems.
        final List<PurchasableItemModel> items = appContext.getPurchaseableItems();
        List<String> skus = new ArrayList<>();
        for (PurchasableItemModel item : items) {
            skus.add(item.getSku());
        }

        // Only one-time products are queried here; subscriptions are looked at separately in
        // queryPurchasedProducts.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // On a failure the callback is not called, so the chain stops here and
                // purchaseableItems keeps its earlier value.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    Log.w(TAG, "Product query failed: " + billingResult.getDebugMessage());
                    return;
                }
                // The map keeps entries from earlier queries, and a repeated SKU overwrites its
                // entry. Example: offered SKUs a and b with details returned only for a: a gets
                // title, description and price, while b keeps whatever it had before.
                for (SkuDetails details : skuDetailsList) {
                    skuDetailsBySku.put(details.getSku(), details);
                }
                for (PurchasableItemModel item : items) {
                    SkuDetails details = skuDetailsBySku.get(item.getSku());
                    if (details != null) {
                        item.setName(details.getTitle());
                        item.setDescription(details.getDescription());
                        item.setPrice(details.getPrice());
                    }
                }
                // Assigned only after all details are filled, so queryPurchasedProducts, started
                // from availableProductsQueried, matches against complete items.
                purchaseableItems = items;
                callback.availableProductsQueried();
            }
        });
    }

    //**********************************************************************************************

    /**
     * Marks the bought items, stores every bought in-app product in the app context (the upgrade
     * sets its flag) and records whether a subscription is active.
     */
    public void queryPurchasedProducts() {
        // Synchronous query for one-time purchases; a non-OK answer returns before the app context
        // or the callback is touched.
        Purchase.PurchasesResult inAppResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Purchase query failed: " + inAppResult.getResponseCode());
            return;
        }

        List<PurchasableItemModel> purchasedItems = new ArrayList<>();
        boolean upgradeBought = false;
        for (Purchase purchase : inAppResult.getPurchasesList()) {
            // Pending purchases are skipped: they neither count as bought nor get acknowledged.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            acknowledge(purchase);
            if (purchase.getSku().equals(UPGRADE_SKU)) {
                upgradeBought = true;
            }
            // A bought product that is not offered now (another language, or hidden by the
            // upgrade) still counts as bought.
            PurchasableItemModel purchasedItem = null;
            // Linear search through the items of the last queryAvailableProducts; with no break,
            // the last item with that SKU wins.
            for (PurchasableItemModel item : purchaseableItems) {
                if (item.getSku().equals(purchase.getSku())) {
                    purchasedItem = item;
                }
            }
            if (purchasedItem == null) {
                // A placeholder holding only the SKU, so the app context learns of the purchase;
                // it is not added to purchaseableItems and so is not listed.
                purchasedItem = new PurchasableItemModel();
                purchasedItem.setSku(purchase.getSku());
            }
            // Flags the item object itself, which is how the list handed to the callback comes to
            // show the bought state.
            purchasedItem.setHasBeenPurchased(true);
            purchasedItems.add(purchasedItem);
        }
        // Example: UPGRADE_SKU in PURCHASED state plus one other SKU still PENDING give a list of
        // one item and upgradeBought true.
        appContext.updatePurchasedItems(purchasedItems, upgradeBought);

        // Subscriptions are checked after the in-app state is stored; if this query fails, the
        // stored subscription state stays as it was.
        Purchase.PurchasesResult subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // One purchased subscription is enough to count as active; with none, false is stored.
            boolean subscriptionActive = false;
            for (Purchase purchase : subsResult.getPurchasesList()) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    subscriptionActive = true;
                    acknowledge(purchase);
                }
            }
            appContext.setSubscriptionActive(subscriptionActive);
        }

        // The callback gets the offered items, now flagged, and not purchasedItems; a bought SKU
        // that is not offered reaches only the app context.
        callback.purchasedItemsQueried(purchaseableItems);
    }

    //**********************************************************************************************

    /**
     * Starts the purchase flow for an item of the last queryAvailableProducts; its end arrives in
     * onPurchasesUpdated.
     */
    public void purchaseItem(Activity activity, PurchasableItemModel item) {
        // The details come from skuDetailsBySku, so the item's SKU must have come back from an
        // earlier queryAvailableProducts.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsBySku.get(item.getSku()))
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed flows, and updates without a purchase list, end here without a
        // callback.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.i(TAG, "Purchase ended without a purchase: " + billingResult.getDebugMessage());
            return;
        }
        // Only a purchase in the PURCHASED state reports purchaseFinished; a pending one waits for
        // a later queryPurchasedProducts.
        boolean purchased = false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                acknowledge(purchase);
                purchased = true;
            }
        }
        if (purchased) {
            callback.purchaseFinished();
        }
    }

    /**
     * The billing client answers through its listener, not through activity results, so no
     * result belongs to this utility: returns whether it handled the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    //**********************************************************************************************

    /** Unacknowledged purchases are refunded by the store, so each bought one is acknowledged. */
    private void acknowledge(Purchase purchase) {
        // Skips purchases the store already reports as acknowledged, since each query calls this
        // again for every bought purchase.
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Asynchronous, and the answer is only logged; a purchase still unacknowledged is sent
        // again the next time a query sees it.
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.i(TAG, "Acknowledged: " + billingResult);
            }
        });
    }
}
