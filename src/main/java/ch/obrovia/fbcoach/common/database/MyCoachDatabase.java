package ch.obrovia.fbcoach.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.api.CategoryApiModel;
import ch.obrovia.fbcoach.api.ExerciseApiModel;
import ch.obrovia.fbcoach.common.MyAppContext;
import ch.obrovia.fbcoach.training.categories.CategoryDataModel;
import ch.obrovia.fbcoach.training.categories.CategoryViewModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModelPacket;
import ch.obrovia.fbcoach.training.exercises.ExerciseImageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The local copy of the content server's categories and exercises. MyAppContext writes what each
 * start fetches; the training and search screens read it. Rows are keyed by the server's ids and
 * the content language (R.string.language), so each language keeps its own rows, a row fetched
 * again replaces the stored one, and reads give the current language's rows. Each public method
 * closes the connection it opened, so an instance can be made for one call and dropped.
 */
public class MyCoachDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mycoach.db";
    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_CATEGORIES = "categories";
    private static final String TABLE_EXERCISES = "exercises";

    private static final String EXERCISE_COLUMNS = "id, name, difficulty, number_of_players, content, duration, "
            + "description, coaching, variations, image_or_video_id, image_data, content_package";

    private Context context;

    public MyCoachDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " ("
                + "id INTEGER NOT NULL, "
                + "language TEXT NOT NULL, "
                + "parent INTEGER NOT NULL, "
                + "title TEXT, "
                + "subscription_only INTEGER NOT NULL, "
                + "PRIMARY KEY (id, language))");
        db.execSQL("CREATE TABLE " + TABLE_EXERCISES + " ("
                + "id INTEGER NOT NULL, "
                + "language TEXT NOT NULL, "
                + "category INTEGER NOT NULL, "
                + "name TEXT, "
                + "difficulty INTEGER NOT NULL, "
                + "number_of_players INTEGER NOT NULL, "
                + "content TEXT, "
                + "duration TEXT, "
                + "description TEXT, "
                + "coaching TEXT, "
                + "variations TEXT, "
                + "image_or_video_id TEXT, "
                + "image_data BLOB, "
                + "content_package INTEGER NOT NULL, "
                + "last_update INTEGER NOT NULL, "
                + "PRIMARY KEY (id, language))");
    }

    /**
     * The tables hold only a copy of the server's content, so an upgrade starts them anew. The
     * next start fetches the categories again; the exercises come back once the stored last-update
     * time is older than their own.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISES);
        onCreate(db);
    }

    //******************************************************************************************
    // Writing

    private String language() {
        return context.getString(R.string.language);
    }

    /**
     * Inserts the categories in the current language, replacing a stored one with the same id.
     * All rows are written in one transaction.
     */
    public void addCategories(List<CategoryApiModel> categories) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CategoryApiModel category : categories) {
                ContentValues values = new ContentValues();
                values.put("id", category.getId());
                values.put("language", language());
                values.put("parent", category.getParent());
                values.put("title", category.getTitle());
                values.put("subscription_only", category.getSubscriptionOnly());
                db.insertWithOnConflict(TABLE_CATEGORIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Inserts the exercises in the current language, replacing a stored one with the same id. The
     * Base64 image of a row is stored as its bytes. All rows are written in one transaction.
     */
    public void addExercises(List<ExerciseApiModel> exercises) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ExerciseApiModel exercise : exercises) {
                ContentValues values = new ContentValues();
                values.put("id", exercise.getId());
                values.put("language", language());
                values.put("category", exercise.getCategory());
                values.put("name", exercise.getName());
                values.put("difficulty", exercise.getDifficulty());
                values.put("number_of_players", exercise.getNumberOfPlayers());
                values.put("content", exercise.getContent());
                values.put("duration", exercise.getDuration());
                values.put("description", exercise.getDescription());
                values.put("coaching", exercise.getCoaching());
                values.put("variations", exercise.getVariations());
                values.put("image_or_video_id", exercise.getImageOrVideoId());
                if (TextUtils.isEmpty(exercise.getImageData())) {
                    values.putNull("image_data");
                } else {
                    values.put("image_data", Base64.decode(exercise.getImageData(), Base64.DEFAULT));
                }
                values.put("content_package", exercise.getContentPackage());
                values.put("last_update", exercise.getLastUpdate());
                db.insertWithOnConflict(TABLE_EXERCISES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    //******************************************************************************************
    // Reading

    /**
     * The categories under a parent (0 gives the top level), in id order, as regular list rows
     * with their exercise count (their subcategories' exercises included), whether they have
     * subcategories, and their subscription-only value.
     */
    public List<CategoryViewModel> getCategories(int parentId) {
        SQLiteDatabase db = getReadableDatabase();
        List<CategoryViewModel> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT c.id, c.title, c.subscription_only, "
                + "(SELECT COUNT(*) FROM " + TABLE_CATEGORIES + " s WHERE s.parent = c.id AND s.language = c.language) "
                + "FROM " + TABLE_CATEGORIES + " c WHERE c.parent = ? AND c.language = ? ORDER BY c.id",
                new String[]{String.valueOf(parentId), language()});
        try {
            while (cursor.moveToNext()) {
                CategoryDataModel category = new CategoryDataModel();
                category.setId(cursor.getInt(0));
                category.setTitle(cursor.getString(1));

                CategoryViewModel viewModel = new CategoryViewModel();
                viewModel.setItemType(CategoryViewModel.CategoryItemType.RegularItem);
                viewModel.setCategoryDataModel(category);
                viewModel.setSubscriptionOnly(cursor.getInt(2));
                viewModel.setHasSubcategories(cursor.getInt(3) > 0);
                result.add(viewModel);
            }
        } finally {
            cursor.close();
        }
        for (CategoryViewModel viewModel : result) {
            viewModel.setNumberOfExercises(countExercises(db, viewModel.getCategoryDataModel().getId()));
        }
        close();
        return result;
    }

    /**
     * The exercises of one category, in id order.
     */
    public List<ExerciseDataModel> getExercises(int categoryId) {
        return readExercises("SELECT " + EXERCISE_COLUMNS + " FROM " + TABLE_EXERCISES
                + " WHERE category = ? AND language = ? ORDER BY id", new String[]{String.valueOf(categoryId), language()});
    }

    /**
     * The exercises whose name contains the query (ASCII letters in any case), in name order.
     */
    public List<ExerciseDataModel> searchExercises(String query) {
        return readExercises("SELECT " + EXERCISE_COLUMNS + " FROM " + TABLE_EXERCISES
                + " WHERE name LIKE ? AND language = ? ORDER BY name COLLATE NOCASE", new String[]{"%" + query + "%", language()});
    }

    /**
     * The exercises of a category and of all categories below it.
     */
    private int countExercises(SQLiteDatabase db, int categoryId) {
        String[] args = new String[]{String.valueOf(categoryId), language()};
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_EXERCISES + " WHERE category = ? AND language = ?", args);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        List<Integer> children = new ArrayList<>();
        cursor = db.rawQuery("SELECT id FROM " + TABLE_CATEGORIES + " WHERE parent = ? AND language = ?", args);
        try {
            while (cursor.moveToNext()) {
                children.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        for (Integer child : children) {
            count += countExercises(db, child);
        }
        return count;
    }

    /**
     * Runs a query over EXERCISE_COLUMNS. A row of a content package other than 0 becomes an
     * ExerciseDataModelPacket, enabled where that package is bought or a subscription is active.
     */
    private List<ExerciseDataModel> readExercises(String sql, String[] args) {
        MyAppContext application = (MyAppContext) context;
        Set<Integer> purchasedPackages = application.getPurchasedPackagesAsInts();
        boolean subscriptionActive = application.isSubscriptionActive();

        SQLiteDatabase db = getReadableDatabase();
        List<ExerciseDataModel> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                ExerciseDataModel exercise;
                int contentPackage = cursor.getInt(11);
                if (contentPackage != 0) {
                    ExerciseDataModelPacket packet = new ExerciseDataModelPacket();
                    packet.setPacketId(contentPackage);
                    packet.setEnabled(subscriptionActive || purchasedPackages.contains(contentPackage));
                    exercise = packet;
                } else {
                    exercise = new ExerciseDataModel();
                }
                exercise.setId(cursor.getInt(0));
                exercise.setName(cursor.getString(1));
                exercise.setDifficulty(cursor.getInt(2));
                exercise.setNumberOfPlayers(cursor.getInt(3));
                exercise.setContent(cursor.getString(4));
                exercise.setDuration(cursor.getString(5));
                exercise.setDescription(cursor.getString(6));
                exercise.setCoaching(cursor.getString(7));
                exercise.setVariations(cursor.getString(8));
                exercise.setImageOrVideoId(cursor.getString(9));
                if (!cursor.isNull(10)) {
                    ExerciseImageModel imageModel = new ExerciseImageModel();
                    imageModel.setImageData(cursor.getBlob(10));
                    exercise.setImageModel(imageModel);
                }
                exercise.setExerciseType(ExerciseDataModel.ExerciseType.Standard);
                result.add(exercise);
            }
        } finally {
            cursor.close();
        }
        close();
        return result;
    }
}
