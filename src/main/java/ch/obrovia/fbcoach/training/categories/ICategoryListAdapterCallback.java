package ch.obrovia.fbcoach.training.categories;

/**
 * Lets a category row lead to the store.
 */
public interface ICategoryListAdapterCallback {
    void goToStoreView();
}
