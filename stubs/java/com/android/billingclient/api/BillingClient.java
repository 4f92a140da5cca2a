// Stand-in for the Play Billing Library 3.x BillingClient (Maven Central serves 4.0.0 and later only, without Purchase.getSku and setOldSku): connects OK, gives the SKU details of stubs/resources/billing/products.json, answers unpaid (no purchases; every purchase flow ends USER_CANCELED without a purchase). Only a test's own call to recordPurchaseForTest records a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static final String TAG = "BillingClient";
    private static final String PRODUCT_LIST = "billing/products.json";

    /** The purchases the Play account holds, by SKU type. Empty unless a test records one. */
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    private static List<SkuDetails> products;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    //**********************************************************************************************
    // Test hooks: called by tests only, never by the app
    //**********************************************************************************************

    /**
     * FOR TESTS ONLY: records that the Play account bought sku (of type SkuType.INAPP or
     * SkuType.SUBS), as a purchased, not yet acknowledged purchase. Nothing in the app calls this.
     */
    public static synchronized Purchase recordPurchaseForTest(String skuType, String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        purchasesOfType(skuType).add(purchase);
        return purchase;
    }

    /** FOR TESTS ONLY: forgets every recorded purchase, so the account is unpaid again. */
    public static synchronized void clearPurchasesForTest() {
        ownedPurchases.clear();
    }

    //**********************************************************************************************
    // Client API
    //**********************************************************************************************

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(purchasesOfType(skuType));
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    /** Answers the details of the asked SKUs of the asked type, in the asked order. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> result = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            for (SkuDetails details : getProducts()) {
                if (details.getSku().equals(sku) && details.getType().equals(params.getSkuType())) {
                    result.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), result);
            }
        });
    }

    /**
     * The flow opens (OK), and the buyer never pays here: the listener learns that it ended
     * USER_CANCELED, without a purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSkuDetails().getSku();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase of " + sku + " not paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (List<Purchase> purchases : ownedPurchases.values()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase.setAcknowledged();
                        responseCode = BillingResponseCode.OK;
                    }
                }
            }
        }
        final BillingResult result = new BillingResult(responseCode, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    //**********************************************************************************************

    private static List<Purchase> purchasesOfType(String skuType) {
        List<Purchase> purchases = ownedPurchases.get(skuType);
        if (purchases == null) {
            purchases = new ArrayList<>();
            ownedPurchases.put(skuType, purchases);
        }
        return purchases;
    }

    /** The product list, read once from the class path. */
    private static synchronized List<SkuDetails> getProducts() {
        if (products == null) {
            products = new ArrayList<>();
            try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream(PRODUCT_LIST)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                JSONArray entries = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("products");
                for (int i = 0; i < entries.length(); i++) {
                    products.add(new SkuDetails(entries.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "Cannot read the product list " + PRODUCT_LIST, e);
            }
        }
        return products;
    }
}
