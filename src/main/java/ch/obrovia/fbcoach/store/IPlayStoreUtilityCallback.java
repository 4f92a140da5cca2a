package ch.obrovia.fbcoach.store;

import java.util.List;

/**
 * Steps of the store chain reported by PlayStoreUtility, all on the main thread.
 */
public interface IPlayStoreUtilityCallback {
    void playStoreUtilitySetupSuccessfully();
    void availableProductsQueried();
    void purchasedItemsQueried(List<PurchasableItemModel> queriedPurchases);
    void purchaseFinished();
}
