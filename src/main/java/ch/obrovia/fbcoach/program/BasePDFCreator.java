package ch.obrovia.fbcoach.program;

import android.content.Context;
import android.os.AsyncTask;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds a PDF document off the main thread, writes it as "<getFileName()>.pdf" into the app's
 * external files folder (which the FileProvider serves) and reports the file, or the failure, to
 * the callback on the main thread. Subclasses lay out the pages in buildPdf(PrintedPdfDocument).
 */
public abstract class BasePDFCreator {

    private Context context;
    private PDFCreatorCallback callback;

    public BasePDFCreator(Context context) {
        this.context = context;
    }

    public void setCallback(PDFCreatorCallback callback) {
        this.callback = callback;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract String getFileName();

    protected abstract PrintAttributes getPrintAttributes();

    /**
     * Draws every page of the document. Runs on a background thread, so it may block on the
     * network.
     */
    protected abstract void buildPdf(PrintedPdfDocument document);

    /**
     * The callback must be set before this is called. Any failure while building or writing ends
     * in creatorDidFail.
     */
    public void buildPdf() {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    PrintedPdfDocument document = new PrintedPdfDocument(context, getPrintAttributes());
                    buildPdf(document);

                    File file = new File(context.getExternalFilesDir(null), getFileName() + ".pdf");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        document.writeTo(out);
                    }
                    document.close();
                    return file;
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file != null) {
                    callback.creatorDidFinish(file);
                } else {
                    callback.creatorDidFail();
                }
            }
        }.execute();
    }
}
