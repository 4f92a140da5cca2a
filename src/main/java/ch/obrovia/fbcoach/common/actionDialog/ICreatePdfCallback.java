package ch.obrovia.fbcoach.common.actionDialog;

/**
 * Told when the creation of a PDF starts.
 */
public interface ICreatePdfCallback {

    void createPdfCallback();
}
