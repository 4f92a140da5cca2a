package ch.obrovia.fbcoach.program;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Keeps the list of programs in a private file of the app. writePrograms replaces the whole file
 * on the calling thread; loadPrograms is read by ProgramFetcherAsyncTask off the main thread.
 */
public class ProgramStorageAdapter {

    private static final String PROGRAMS_FILENAME = "programs.dat";

    public interface ProgramStorageCallback {
        void programsSaved();
    }

    private Context context;
    private ProgramStorageCallback callback;

    public ProgramStorageAdapter(Context context, ProgramStorageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void writePrograms(List<ProgramEntryModel> programs) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(PROGRAMS_FILENAME, Context.MODE_PRIVATE));
            out.writeObject(programs);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (callback != null) {
            callback.programsSaved();
        }
    }

    /**
     * @return The stored programs, or null when none have been written yet or the file can't be
     * read.
     */
    @SuppressWarnings("unchecked")
    public List<ProgramEntryModel> loadPrograms() {
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(PROGRAMS_FILENAME));
            List<ProgramEntryModel> programs = (List<ProgramEntryModel>) in.readObject();
            in.close();
            return programs;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
