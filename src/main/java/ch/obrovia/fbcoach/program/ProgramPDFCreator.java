/*
 * Renders one program's exercises into a landscape A4 PDF by inflating Android layouts, filling
 * them with exercise data and drawing them onto PdfDocument pages. buildPdf starts the first page,
 * then adds a header, one row per exercise chosen by exercise type, and a footer, and finally
 * draws the last page. The rootView and page fields are the shared state between these calls.
 * addView checks whether the next row still fits and, if not, draws the current page and starts a
 * fresh root view and page. Text fields are converted from meter tags to meters or yards, and
 * their line breaks become HTML breaks before being shown.
 */
package ch.obrovia.fbcoach.program;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseViewModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgramPDFCreator extends BasePDFCreator {

    private ProgramEntryModel program;
    private int currentPendingEntries;
    private LayoutInflater layoutInflater;
    private View rootView;
    private PdfDocument.Page page;
    /**
     * Stays false unless the device language is English, so all other languages always print
     * meters.
     */
    private boolean isYard;

    public ProgramPDFCreator(Context context, ProgramEntryModel program) {
        super(context);
        this.program = program;
        this.layoutInflater = LayoutInflater.from(context);

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.appPreferences), Context.MODE_PRIVATE);
            isYard = settings.getBoolean("measureTypeYard", false);
        }
    }

    @Override
    protected String getFileName() {
        return program.getName();
    }

    @Override
    protected PrintAttributes getPrintAttributes() {
        PrintAttributes.Builder printAttributes = new PrintAttributes.Builder();
        // Landscape A4 with no minimum margins; the page width and height used by addView and
        // drawPage come from these attributes.
        printAttributes.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape());
        printAttributes.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        printAttributes.setColorMode(PrintAttributes.COLOR_MODE_COLOR);

        return printAttributes.build();
    }

    @Override
    protected void buildPdf(PrintedPdfDocument document) {
        rootView = layoutInflater.inflate(R.layout.pdf_view_root, null);
        page = document.startPage(0);

        addHeaderView(rootView);

        for (ExerciseViewModel exerciseViewModel : program.getProgramExercises()) {
            ExerciseDataModel entryModel = exerciseViewModel.getExerciseDataModel();
            // Custom exercises get the custom row. A non-custom exercise whose id contains ".mp4"
            // and whose content is empty gets the video row. Every other exercise gets the default
            // row, which can still show a video thumbnail.
            if (entryModel.getExerciseType() == ExerciseDataModel.ExerciseType.Custom) {
                addCustomProgramEntryView(entryModel, document);
            } else {
                if (entryModel.getImageOrVideoId().contains(".mp4") && entryModel.getContent().length() == 0) {
                    addVideoProgramEntryView(entryModel, document);
                } else {
                    addDefaultProgramEntryView(entryModel, document);
                }
            }
        }

        // The header and footer are added straight to the root container without the fit check
        // that addView performs on rows.
        addFooterView(rootView);

        drawPage(document);
    }

    private void addView(PrintedPdfDocument document, View view) {
        // Measure the nested content
        rootView.measure(View.MeasureSpec.makeMeasureSpec(document.getPageWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(document.getPageWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);

        int pageHeight = document.getPageHeight();

        // Check if the view will fit on the page
        if (rootView.getMeasuredHeight() + view.getMeasuredHeight() > pageHeight - 10) {
            // Content has reached end of page
            drawPage(document);

            // A new root and page replace the finished ones, so the row below is added to the new
            // page.
            rootView = layoutInflater.inflate(R.layout.pdf_view_root, null);
            page = document.startPage(0);
        }

        LinearLayout rootContainer = (LinearLayout) rootView.findViewById(R.id.rootContainer);
        rootContainer.addView(view);
    }

    /**
     * Measures the root to exactly the page size, lays it out and draws it on the page canvas
     * before finishing the page. It runs once for each started page, with the last one drawn from
     * buildPdf.
     */
    private void drawPage(PrintedPdfDocument document) {
        // Layout the root view
        rootView.measure(View.MeasureSpec.makeMeasureSpec(document.getPageWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(document.getPageHeight(), View.MeasureSpec.EXACTLY));
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        // Render the page view
        rootView.draw(page.getCanvas());

        document.finishPage(page);
    }

    private void addHeaderView(View rootView) {
        View customView = layoutInflater.inflate(R.layout.pdf_view_header, null);

        TextView titleText = (TextView) customView.findViewById(R.id.titleTxt);
        TextView dateText = (TextView) customView.findViewById(R.id.dateTxt);

        titleText.setText(program.getName());
        // The pattern gives a two-digit day, full month name and four-digit year in the default
        // locale.
        dateText.setText((new SimpleDateFormat("dd. MMMM yyyy")).format(Calendar.getInstance().getTime()));

        LinearLayout rootContainer = (LinearLayout) rootView.findViewById(R.id.rootContainer);
        rootContainer.addView(customView);
    }

    private void addFooterView(View rootView) {
        View customView = layoutInflater.inflate(R.layout.pdf_view_footer, null);
        LinearLayout rootContainer = (LinearLayout) rootView.findViewById(R.id.rootContainer);
        rootContainer.addView(customView);
    }

    private void addDefaultProgramEntryView(ExerciseDataModel entryModel, PrintedPdfDocument document) {
        View customView = layoutInflater.inflate(R.layout.pdf_view_default_row, null);

        TextView nameText = (TextView) customView.findViewById(R.id.nameTxt);
        TextView difficultyText = (TextView) customView.findViewById(R.id.difficultyTxt);
        TextView playersText = (TextView) customView.findViewById(R.id.playersTxt);
        TextView contentText = (TextView) customView.findViewById(R.id.trainingContentTxt);
        TextView durationText = (TextView) customView.findViewById(R.id.durationTxt);
        TextView descriptionText = (TextView) customView.findViewById(R.id.descriptionTxt);
        TextView coachingText = (TextView) customView.findViewById(R.id.coachingText);
        TextView variationsText = (TextView) customView.findViewById(R.id.variationsText);
        ImageView trainingImage = (ImageView) customView.findViewById(R.id.trainingImg);

        nameText.setText(entryModel.getName());

        // A difficulty of 0 leaves the text empty; 1, 2 and 3 map to easy, medium and hard, and
        // any other value falls back to easy.
        if (entryModel.getDifficulty() != 0) {
            switch (entryModel.getDifficulty()) {
                case 1:
                    difficultyText.setText(getContext().getString(R.string.difficulty_easy));
                    break;
                case 2:
                    difficultyText.setText(getContext().getString(R.string.difficulty_medium));
                    break;
                case 3:
                    difficultyText.setText(getContext().getString(R.string.difficulty_hard));
                    break;
                default:
                    difficultyText.setText(getContext().getString(R.string.difficulty_easy));
            }
        }

        // A player count of 0 leaves the text empty; 1 maps to the single or partner text, 2 to
        // group, and any other value to team.
        if (entryModel.getNumberOfPlayers() != 0) {
            switch (entryModel.getNumberOfPlayers()) {
                case 1:
                    playersText.setText(getContext().getString(R.string.singlePartnerExercise));
                    break;
                case 2:
                    playersText.setText(getContext().getString(R.string.groupExercise));
                    break;
                default:
                    playersText.setText(getContext().getString(R.string.teamExercise));
            }
        }

        if (entryModel.getContent() != null && !entryModel.getContent().equals("")) {
            // Meter tags are converted first. Then real CRLF pairs and the literal backslash text
            // \r\n become <br>. The pair must be replaced before the single \n and \r
            // replacements, or it would become plain characters that Html.fromHtml folds into a
            // space.
            String content = replaceMeasureTags(entryModel.getContent(), isYard);
            content = content.replace("\r\n", "<br>");
            content = content.replace("\\r\\n", "<br>");
            content = content.replace("\\n", "\n");
            content = content.replace("\\r", "\r");

            Spanned spanned = Html.fromHtml(content);
            contentText.setText(spanned);
        }

        // Duration goes through the same line-break handling but not the meter conversion.
        if (entryModel.getDuration() != null && !entryModel.getDuration().equals("")) {
            String duration = entryModel.getDuration();
            duration = duration.replace("\r\n", "<br>");
            duration = duration.replace("\\r\\n", "<br>");
            duration = duration.replace("\\n", "\n");
            duration = duration.replace("\\r", "\r");

            Spanned spanned = Html.fromHtml(duration);
            durationText.setText(spanned);
        }

        if (entryModel.getDescription() != null && !entryModel.getDescription().equals("")) {
            String description = replaceMeasureTags(entryModel.getDescription(), isYard);
            description = description.replace("\r\n", "<br>");
            description = description.replace("\\r\\n", "<br>");
            description = description.replace("\\n", "\n");
            description = description.replace("\\r", "\r");

            Spanned spanned = Html.fromHtml(description);
            descriptionText.setText(spanned);
        }

        // For video exercises the thumbnail is downloaded synchronously from a remote image named
        // after the exercise id. A failure is only printed and leaves the image empty.
        if (entryModel.getImageOrVideoId().contains(".mp4")) {
            try {
                URL thumbnailURL = new URL("https://media.example/videos_thumbnails/" + entryModel.getId() + ".png");
                InputStream thumbnailStream = thumbnailURL.openConnection().getInputStream();
                Bitmap decodedBitmap = BitmapFactory.decodeStream(thumbnailStream);
                thumbnailStream.close();
                trainingImage.setImageBitmap(decodedBitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (entryModel.getImageModel() != null) {
            // Otherwise the stored image bytes are decoded, and only when they are present and
            // non-empty.
            if (entryModel.getImageModel().getImageData() != null && entryModel.getImageModel().getImageData().length != 0) {
                trainingImage.setImageBitmap(BitmapFactory.decodeByteArray(entryModel.getImageModel().getImageData(), 0, entryModel.getImageModel().getImageData().length));
            }
        }

        if (entryModel.getCoaching() != null && !entryModel.getCoaching().equals("")) {
            String coaching = replaceMeasureTags(entryModel.getCoaching(), isYard);
            coaching = coaching.replace("\r\n", "<br>");
            coaching = coaching.replace("\\r\\n", "<br>");
            coaching = coaching.replace("\\n", "\n");
            coaching = coaching.replace("\\r", "\r");

            Spanned spanned = Html.fromHtml(coaching);
            coachingText.setText(spanned);
        }

        if (entryModel.getVariations() != null && !entryModel.getVariations().equals("")) {
            String variations = replaceMeasureTags(entryModel.getVariations(), isYard);
            variations = variations.replace("\r\n", "<br>");
            variations = variations.replace("\\r\\n", "<br>");
            variations = variations.replace("\\n", "\n");
            variations = variations.replace("\\r", "\r");

            Spanned spanned = Html.fromHtml(variations);
            variationsText.setText(spanned);
        }

        addView(document, customView);
    }

    private void addCustomProgramEntryView(ExerciseDataModel entryModel, PrintedPdfDocument document) {
        View customView = layoutInflater.inflate(R.layout.pdf_view_custom_row, null);

        TextView nameText = (TextView) customView.findViewById(R.id.nameTxt);
        TextView contentText = (TextView) customView.findViewById(R.id.contentText);

        nameText.setText(entryModel.getName());

        // Custom content gets the line-break handling but no meter conversion and no null or empty
        // check.
        String content = entryModel.getContent();
        content = content.replace("\r\n", "<br>");
        content = content.replace("\\r\\n", "<br>");
        content = content.replace("\\n", "\n");
        content = content.replace("\\r", "\r");

        Spanned spanned = Html.fromHtml(content);
        contentText.setText(spanned);

        addView(document, customView);
    }

    private void addVideoProgramEntryView(ExerciseDataModel entryModel, PrintedPdfDocument document) {
        View customView = layoutInflater.inflate(R.layout.pdf_view_video_row, null);

        TextView nameText = (TextView) customView.findViewById(R.id.nameTxt);
        TextView difficultyText = (TextView) customView.findViewById(R.id.difficultyTxt);
        ImageView thumbnailImage = (ImageView) customView.findViewById(R.id.trainingImg);

        nameText.setText(entryModel.getName());

        if (entryModel.getDifficulty() != 0) {
            switch (entryModel.getDifficulty()) {
                case 1:
                    difficultyText.setText(getContext().getString(R.string.difficulty_easy));
                    break;
                case 2:
                    difficultyText.setText(getContext().getString(R.string.difficulty_medium));
                    break;
                case 3:
                    difficultyText.setText(getContext().getString(R.string.difficulty_hard));
                    break;
                default:
                    difficultyText.setText(getContext().getString(R.string.difficulty_easy));
            }
        }

        // Same thumbnail download as in the default row; on failure the row is added without an
        // image.
        try {
            URL thumbnailURL = new URL("https://media.example/videos_thumbnails/" + entryModel.getId() + ".png");
            InputStream thumbnailStream = thumbnailURL.openConnection().getInputStream();
            Bitmap decodedBitmap = BitmapFactory.decodeStream(thumbnailStream);
            thumbnailStream.close();
            thumbnailImage.setImageBitmap(decodedBitmap);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        addView(document, customView);
    }

    /**
     * Replaces each <meters>…</meters> tag. The tag text is split on "x" into a length and an
     * optional width. In yard mode each part is converted and rounded to the nearest multiple of
     * 5: for "40x20", 40/5*1.0936 is 8.75, which rounds to 9 and gives 45, while 20/5*1.0936 is
     * 4.37, which rounds to 4 and gives 20, so the result is "45x20" followed by the yards string.
     * In meter mode the tag text is kept and the meters string is appended.
     */
    private String replaceMeasureTags(String text, boolean inYards) {
        Pattern pattern = Pattern.compile("<meters>([^<]*)</meters>");
        Matcher matcher = pattern.matcher(text);
        StringBuffer buffer = new StringBuffer(text.length());

        while (matcher.find()) {
            String measureString = matcher.group(1);
            String[] measureStringSplit = measureString.split("x");
            String convertedMeasure;

            if (inYards) {
                String lengthString = String.valueOf((int) Math.round(Float.valueOf(measureStringSplit[0]) / 5 * 1.0936) * 5);

                // Only a two-part measure keeps its width; with any other number of parts only the
                // first is converted.
                if (measureStringSplit.length == 2) {
                    String widthString = String.valueOf((int) Math.round(Float.valueOf(measureStringSplit[1]) / 5 * 1.0936) * 5);

                    convertedMeasure = lengthString + "x" + widthString;
                } else {
                    convertedMeasure = lengthString;
                }

                convertedMeasure = convertedMeasure + " " + getContext().getString(R.string.yards);
            } else {
                convertedMeasure = measureString + " " + getContext().getString(R.string.meters);
            }

            // quoteReplacement stops a $ or backslash in the converted text from being read as a
            // group reference. appendTail then copies the text after the last match.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(convertedMeasure));
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
