package ch.obrovia.fbcoach.program;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Reads the stored programs off the main thread and hands them to the callback on it (null when
 * none are stored).
 */
public class ProgramFetcherAsyncTask extends AsyncTask<String, Void, List<ProgramEntryModel>> {

    private Context context;
    private IProgramFetcherAsyncTaskCallback callback;

    public ProgramFetcherAsyncTask(Context context, IProgramFetcherAsyncTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<ProgramEntryModel> doInBackground(String... params) {
        return new ProgramStorageAdapter(context, null).loadPrograms();
    }

    @Override
    protected void onPostExecute(List<ProgramEntryModel> programs) {
        callback.fetchedExerciseProgram(programs);
    }
}
