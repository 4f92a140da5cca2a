package ch.obrovia.fbcoach.training.categories;

import java.util.List;

/**
 * Receives the categories read by CategoryFetcherAsyncTask, on the main thread.
 */
public interface ICategoryFetcherAsyncTaskCallback {
    void categoriesFetched(List<CategoryViewModel> categories);
}
