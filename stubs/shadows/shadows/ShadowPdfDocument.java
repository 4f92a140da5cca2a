// Stand-in for the PDF renderer, which Robolectric does not provide: a Robolectric shadow of
// android.graphics.pdf.PdfDocument (and so of PrintedPdfDocument). Each page gets a real
// bitmap-backed Canvas (it draws for real under @GraphicsMode(NATIVE)); writeTo writes the finished
// pages as a minimal PDF with one page object per page, each showing its page as a Flate-encoded
// RGB image. Registered through src/test/resources/robolectric.properties.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** Image pixels per PDF point, so that small print stays legible in the page images. */
    public static final int SCALE = 2;

    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final List<Bitmap> pageBitmaps = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        // Unlike Android's PdfDocument, which records the page's drawing as PDF content, this stub
        // draws each page into a white bitmap at SCALE pixels per point, so writeTo can only emit
        // raster page images. A null pageInfo fails here with a NullPointerException, where
        // Android throws IllegalArgumentException.
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth() * SCALE, pageInfo.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(currentBitmap);
        canvas.scale(SCALE, SCALE);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        // Android throws IllegalArgumentException for a null page and IllegalStateException for a
        // page already finished; this stub reports both as "invalid page".
        if (page == null || page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pageInfos.add(page.getInfo());
        pageBitmaps.add(currentBitmap);
        ReflectionHelpers.callInstanceMethod(page, "finish");
        currentPage = null;
        currentBitmap = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        int pageCount = pageInfos.size();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();

        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        pdf.write(new byte[]{'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
        ascii(pdf, "% Page images drawn by the Robolectric PdfDocument stand-in (stubs/shadows)\n");

        // Object 1 is the catalog, 2 the page tree; page i has the objects 3+3i (page),
        // 4+3i (image) and 5+3i (content stream).
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            kids.append(i == 0 ? "" : " ").append(3 + 3 * i).append(" 0 R");
        }
        offsets.add(pdf.size());
        ascii(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        ascii(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>\nendobj\n");

        for (int i = 0; i < pageCount; i++) {
            int pageObject = 3 + 3 * i;
            int width = pageInfos.get(i).getPageWidth();
            int height = pageInfos.get(i).getPageHeight();
            Bitmap bitmap = pageBitmaps.get(i);

            offsets.add(pdf.size());
            ascii(pdf, String.format(Locale.ROOT, "%d 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %d %d] "
                    + "/Resources << /XObject << /Im0 %d 0 R >> >> /Contents %d 0 R >>\nendobj\n",
                    pageObject, width, height, pageObject + 1, pageObject + 2));

            byte[] image = deflatedRgb(bitmap);
            offsets.add(pdf.size());
            ascii(pdf, String.format(Locale.ROOT, "%d 0 obj\n<< /Type /XObject /Subtype /Image /Width %d /Height %d "
                    + "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length %d >>\nstream\n",
                    pageObject + 1, bitmap.getWidth(), bitmap.getHeight(), image.length));
            pdf.write(image);
            ascii(pdf, "\nendstream\nendobj\n");

            String content = String.format(Locale.ROOT, "q %d 0 0 %d 0 0 cm /Im0 Do Q", width, height);
            offsets.add(pdf.size());
            ascii(pdf, String.format(Locale.ROOT, "%d 0 obj\n<< /Length %d >>\nstream\n%s\nendstream\nendobj\n",
                    pageObject + 2, content.length(), content));
        }

        int xrefOffset = pdf.size();
        StringBuilder xref = new StringBuilder();
        xref.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        xref.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\n");
        xref.append("startxref\n").append(xrefOffset).append("\n%%EOF\n");
        ascii(pdf, xref.toString());

        // Android rejects a null stream with IllegalArgumentException before writing; here the
        // whole document is built first and a null out fails only at this call.
        pdf.writeTo(out);
    }

    @Implementation
    protected void close() {
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        closed = true;
        for (Bitmap bitmap : pageBitmaps) {
            bitmap.recycle();
        }
        pageBitmaps.clear();
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    private static void ascii(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The bitmap's pixels as 8-bit RGB rows, top row first, compressed for /FlateDecode. */
    private static byte[] deflatedRgb(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int[] row = new int[width];
        byte[] rgb = new byte[width * 3];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bytes);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                rgb[3 * x] = (byte) (row[x] >> 16);
                rgb[3 * x + 1] = (byte) (row[x] >> 8);
                rgb[3 * x + 2] = (byte) row[x];
            }
            deflater.write(rgb);
        }
        deflater.close();
        return bytes.toByteArray();
    }
}
