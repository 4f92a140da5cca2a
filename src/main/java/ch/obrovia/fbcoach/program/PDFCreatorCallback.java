/*
 * Told by BasePDFCreator on the main thread: written file or failure.
 */
package ch.obrovia.fbcoach.program;

import java.io.File;

public interface PDFCreatorCallback {
    void creatorDidFinish(File file);

    void creatorDidFail();
}
