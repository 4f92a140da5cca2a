/*
 * Receives renames and deletions from EditProgramEntryFragment, both by list position.
 */
package ch.obrovia.fbcoach.program;

public interface IEditProgramEntryFragmentCallback {
    void saveProgramEntry(int position, String programEntryName);

    void deleteProgramEntry(int position);
}
