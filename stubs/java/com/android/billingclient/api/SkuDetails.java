// Stand-in for the Play Billing Library 3.x class of the same name (that version is not served): one product of the stand-in's product list (stubs/resources/billing/products.json), read from its JSON entry.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;

    SkuDetails(JSONObject json) throws JSONException {
        sku = json.getString("productId");
        type = json.getString("type");
        title = json.getString("title");
        description = json.getString("description");
        price = json.getString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
