/*
 * Receives the new program entry built by AddProgramEntryFragment's save button.
 */
package ch.obrovia.fbcoach.program;

public interface IAddProgramEntryFragmentCallback {
    void addProgramEntry(ProgramEntryModel entry);
}
