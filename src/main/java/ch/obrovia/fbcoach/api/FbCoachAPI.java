package ch.obrovia.fbcoach.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface of the content server. Both calls answer with a JSON array in the language
 * asked for.
 */
public interface FbCoachAPI {

    /**
     * All categories of the given app in one language.
     */
    @GET("categories")
    Call<List<CategoryApiModel>> getCategories(@Query("language") String language, @Query("app") String app);

    /**
     * The exercises in one language whose last update is later than lastUpdate (seconds since the
     * epoch, 0 gives all of them).
     */
    @GET("exercises")
    Call<List<ExerciseApiModel>> getExercises(@Query("language") String language, @Query("lastUpdate") int lastUpdate, @Query("version") int version);
}
