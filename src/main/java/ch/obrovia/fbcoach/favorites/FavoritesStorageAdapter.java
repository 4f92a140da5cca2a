package ch.obrovia.fbcoach.favorites;

import android.content.Context;
import android.os.AsyncTask;

import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Keeps the favorite exercises, keyed by exercise id, in a private file of the app. Reading and
 * writing run off the main thread; the callback is answered on it.
 */
public class FavoritesStorageAdapter {

    private static final String FAVORITES_FILENAME = "favorite_exercises.dat";

    public interface FavoritesStorageCallback {
        void favoritesLoaded(HashMap<Integer, ExerciseDataModel> resultExercises);
        void favoritesSaved();
    }

    private Context context;
    private FavoritesStorageCallback callback;

    public FavoritesStorageAdapter(Context context, FavoritesStorageCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Answers favoritesLoaded with the stored map: empty when nothing was stored yet, null when
     * the file could not be read.
     */
    public void loadFavoriteExercises() {
        new AsyncTask<Void, Void, HashMap<Integer, ExerciseDataModel>>() {
            @Override
            @SuppressWarnings("unchecked")
            protected HashMap<Integer, ExerciseDataModel> doInBackground(Void... params) {
                try {
                    ObjectInputStream in = new ObjectInputStream(context.openFileInput(FAVORITES_FILENAME));
                    try {
                        return (HashMap<Integer, ExerciseDataModel>) in.readObject();
                    } finally {
                        in.close();
                    }
                } catch (FileNotFoundException e) {
                    return new HashMap<>();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HashMap<Integer, ExerciseDataModel> result) {
                if (callback != null) {
                    callback.favoritesLoaded(result);
                }
            }
        }.execute();
    }

    /**
     * Replaces the stored favorites with the given map and answers favoritesSaved once written.
     * A failed write is only logged.
     */
    public void writeFavoriteExercises(final HashMap<Integer, ExerciseDataModel> exercises) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FAVORITES_FILENAME, Context.MODE_PRIVATE));
                    try {
                        out.writeObject(exercises);
                    } finally {
                        out.close();
                    }
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (saved && callback != null) {
                    callback.favoritesSaved();
                }
            }
        }.execute();
    }
}
