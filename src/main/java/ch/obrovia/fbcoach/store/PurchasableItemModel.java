/*
 * Serializable holder for one store product, filled by PlayStoreUtility and shown by
 * StoreContentFragment's list.
 */
package ch.obrovia.fbcoach.store;

import java.io.Serializable;

/**
 * One product of the store: its SKU, the number of exercises it holds, the store's name,
 * description and price, and whether it has been bought.
 */
public class PurchasableItemModel implements Serializable {

    /**
     * Fixed, so lists written by PurchaseableItemStorageAdapter stay readable after compatible
     * changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key that store details and purchases are matched by.
     */
    private String sku;
    /**
     * Zero hides the count line in the store list.
     */
    private int contentCount;
    private String name;
    private String description;
    /**
     * The store's formatted price text, shown as it is.
     */
    private String price;
    private boolean hasBeenPurchased;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getContentCount() {
        return contentCount;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isHasBeenPurchased() {
        return hasBeenPurchased;
    }

    public void setHasBeenPurchased(boolean hasBeenPurchased) {
        this.hasBeenPurchased = hasBeenPurchased;
    }
}
