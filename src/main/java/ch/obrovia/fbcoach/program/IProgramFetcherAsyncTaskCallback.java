/*
 * Delivers a fetched exercise program as a list of entries.
 */
package ch.obrovia.fbcoach.program;

import java.util.List;

public interface IProgramFetcherAsyncTaskCallback {
    void fetchedExerciseProgram(List<ProgramEntryModel> program);
}
