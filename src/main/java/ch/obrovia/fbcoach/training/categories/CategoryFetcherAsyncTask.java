package ch.obrovia.fbcoach.training.categories;

import android.content.Context;
import android.os.AsyncTask;

import ch.obrovia.fbcoach.common.database.MyCoachDatabase;

import java.util.List;

/**
 * Reads the categories under one parent from the database off the main thread and hands them to
 * the callback as regular rows. A parent id of 0 gives the top-level categories.
 */
public class CategoryFetcherAsyncTask extends AsyncTask<String, Void, List<CategoryViewModel>> {

    private Context context;
    private ICategoryFetcherAsyncTaskCallback callback;
    private int parentId;

    public CategoryFetcherAsyncTask(Context context, ICategoryFetcherAsyncTaskCallback callback, int parentId) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.parentId = parentId;
    }

    @Override
    protected List<CategoryViewModel> doInBackground(String... params) {
        MyCoachDatabase db = new MyCoachDatabase(context);
        return db.getCategories(parentId);
    }

    @Override
    protected void onPostExecute(List<CategoryViewModel> categories) {
        callback.categoriesFetched(categories);
    }
}
