/*
 * Shows a title-less dialog that lists actions for one exercise or program and runs the one the
 * user taps. The host must set the action types before the view is created, because onViewCreated
 * builds the menu from them; the exercise, program and callback are read later, when an action
 * runs. Mailing builds an HTML body, flattens it to plain text and may attach the exercise image.
 * Adding to favorites loads the stored map, inserts the exercise and writes the map back; adding
 * to a program is handed to the host callback. Creating a PDF first asks for storage permission,
 * then builds the program PDF and opens it in a viewer.
 */
package ch.obrovia.fbcoach.common.actionDialog;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import ch.obrovia.fbcoach.BuildConfig;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.favorites.FavoritesStorageAdapter;
import ch.obrovia.fbcoach.program.BasePDFCreator;
import ch.obrovia.fbcoach.program.PDFCreatorCallback;
import ch.obrovia.fbcoach.program.ProgramEntryModel;
import ch.obrovia.fbcoach.program.ProgramPDFCreator;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionDialogFragment extends DialogFragment{

    private ExerciseDataModel exercise;
    private ListView listView;
    /**
     * Rows actually shown, in list order. A clicked position indexes this list, which can be
     * shorter than availableActions when a type is skipped.
     */
    private List<ActionDialogModel> actions;
    /**
     * Action types requested by the host, in display order; null yields an empty menu.
     */
    private ActionDialogModel.ActionType[] availableActions;
    private IActionDialogFragmentCallback callback;
    private FavoritesStorageAdapter favoritesStorageAdapter;
    /**
     * Only the PDF action reads this, passing it to the PDF creator.
     */
    private ProgramEntryModel program;
    private ProgressBar loadingBar;

    /**
     * Second and third steps of the favorites flow that addExerciseToFavorites starts: the load
     * result arrives here, the exercise is merged in and written back, and the dialog closes once
     * the save is reported.
     */
    private FavoritesStorageAdapter.FavoritesStorageCallback favoritesStorageCallback = new FavoritesStorageAdapter.FavoritesStorageCallback() {
        @Override
        public void favoritesLoaded(HashMap<Integer, ExerciseDataModel> resultExercises) {
            // A null result is treated as no stored favorites, so the first favorite still gets
            // written.
            if (resultExercises == null)
                resultExercises = new HashMap<>();
            // Keyed by exercise id, so adding an exercise that is already a favorite replaces its
            // entry instead of duplicating it.
            resultExercises.put(exercise.getId(), exercise);
            favoritesStorageAdapter.writeFavoriteExercises(resultExercises);
        }

        @Override
        public void favoritesSaved() {
            // Ends the wait begun in addExerciseToFavorites, where the progress bar was shown and
            // outside taps were blocked.
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog content is set, so this runs
        // before the layout is inflated and attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_action_dialog, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView)view.findViewById(R.id.listView);
        // Uses the callback above, so its load and save results drive the favorites flow.
        favoritesStorageAdapter = new FavoritesStorageAdapter(getActivity(), favoritesStorageCallback);
        loadingBar = (ProgressBar)view.findViewById(R.id.loadingBar);
        // Built before the click listener is attached; it reads availableActions, so that setter
        // must already have been called.
        createActionMenu();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looked up in actions rather than availableActions, because the row positions
                // follow the filtered list.
                ActionDialogModel selectedAction = actions.get(position);
                switch (selectedAction.getType()){
                    case SEND_BY_MAIL:
                        sendExerciseByEmail();
                        break;
                    case ADD_TO_FAVORITES:
                        addExerciseToFavorites();
                        break;
                    case ADD_TO_PROGRAM:
                        addExerciseToProgram();
                        break;
                    case CREATE_PDF:
                        checkPermissionAndCreatePdf();
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends an exercise per email, including an image if available
     */
    private void sendExerciseByEmail(){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // Each section is an HTML fragment with an h2 heading. The fragments are joined below and
        // turned into plain text in one step.
        String salutation = getResources().getString(R.string.sentFromMyApp);
        String name = "<h1>" + exercise.getName() + "</h1><br />";
        String difficulty = "<h2>" + getResources().getString(R.string.difficulty) + "</h2>" + generateDifficultyString();
        String numberOfPlayers = "<h2>" + getResources().getString(R.string.playerNumber) + "</h2>" + generateNumberOfPlayersString();
        String content = "";
        if (exercise.getContent() != null){
            if (exercise.getExerciseType() == ExerciseDataModel.ExerciseType.Standard){
                // Stored text may hold literal backslash-n sequences. Example: "Run\\nStop" first
                // becomes "Run" + newline + "Stop", then "Run<br />Stop", so the line break
                // survives the HTML conversion.
                content = "<h2>" + getResources().getString(R.string.trainingContent) + "</h2>" + exercise.getContent().replace("\\n", "\n").replace("\\r", "\r").replaceAll("(\r\n|\n)", "<br />");
            }
            else{
                // Non-standard exercises get their content with no heading, since for them the
                // body is only salutation, name and content.
                content = exercise.getContent().replace("\\n", "\n").replace("\\r", "\r").replaceAll("(\r\n|\n)", "<br />");
            }
        }
        String duration = "<h2>" + getResources().getString(R.string.duration) + "</h2>" + exercise.getDuration();
        String description = "";
        if (exercise.getDescription() != null)
            description = "<h2>" + getResources().getString(R.string.description) + "</h2>" + exercise.getDescription().replace("\\n", "\n").replace("\\r", "\r").replaceAll("(\r\n|\n)", "<br />");
        String coaching = "";
        if (exercise.getCoaching() != null)
            coaching = "<h2>" + getResources().getString(R.string.coaching) + "</h2>" + exercise.getCoaching().replace("\\n", "\n").replace("\\r", "\r").replaceAll("(\r\n|\n)", "<br />");
        String variations = "";
        if (exercise.getVariations() != null)
            variations = "<h2>" + getResources().getString(R.string.variations) + "</h2>" + exercise.getVariations().replace("\\n", "\n").replace("\\r", "\r").replaceAll("(\r\n|\n)", "<br />");
        String copyright = "<br /><br />"+ getResources().getString(R.string.copyright);

        String body;
        if (exercise.getExerciseType() == ExerciseDataModel.ExerciseType.Standard)
            body = salutation + name + difficulty + numberOfPlayers + content + duration + description + coaching + variations + copyright;
        else
            body = salutation + name + content;

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, exercise.getName());
        // Html.fromHtml followed by toString drops the tags and keeps the line breaks, so the mail
        // text is plain text, matching the text/plain type.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body).toString());
        emailIntent.setType("text/plain");


        File saveFile = saveExerciseImageToSDCard();
        if (saveFile != null) {
            emailIntent.putExtra(
                    Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), BuildConfig.APPLICATION_ID, saveFile));
            emailIntent.setType("image/*");
        }

        // A chooser is shown so the user picks the mail app.
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendByEmail)));

        // Dismissed right after the chooser is launched, without waiting for the mail to be sent.
        dismiss();
    }

    /**
     * Creates a string representation of the number of players needed for the exercise
     * @return Returns the number of players as a string
     */
    private String generateNumberOfPlayersString(){
        // Example: 1 gives the single-partner text, 2 the group text, and any other value,
        // including 0 or 11, the team text.
        int numberOfPlayers = exercise.getNumberOfPlayers();
        String returnValue;
        switch(numberOfPlayers){
            case 1:
                returnValue = getResources().getString(R.string.singlePartnerExercise);
                break;
            case 2:
                returnValue = getResources().getString(R.string.groupExercise);
                break;
            default:
                returnValue = getResources().getString(R.string.teamExercise);
                break;
        }
        return returnValue;
    }

    /**
     * Creates a string representation of the exercise difficulty
     * @return Returns the difficulty as a string
     */
    private String generateDifficultyString(){
        // Example: 2 gives medium and 3 gives hard; any other value, such as 0, 1 or 5, falls back
        // to easy.
        int difficulty = exercise.getDifficulty();
        String returnValue;
        switch (difficulty){
            case 2:
                returnValue = getResources().getString(R.string.difficulty_medium);
                break;
            case 3:
                returnValue = getResources().getString(R.string.difficulty_hard);
                break;
            default:
                returnValue = getResources().getString(R.string.difficulty_easy);
                break;
        }
        return returnValue;
    }

    /**
     * Saves the image associated with an exercise to the cache directory
     * @return The target File, or null if the exercise has no image data or it can't be written
     */
    private File saveExerciseImageToSDCard(){
        // A missing image model or missing bytes means no attachment; the caller then sends the
        // mail without one.
        if (exercise.getImageModel() == null || exercise.getImageModel().getImageData() == null)
            return null;

        File dir = getContext().getCacheDir();
        // The file name is fixed, so each call overwrites the image written by the previous one.
        File file = new File(dir.getAbsolutePath(), getResources().getString(R.string.temporary_exercise_image_filename));

        try {
            // An error here is only logged. If the write below fails too, null is returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bitmapdata = exercise.getImageModel().getImageData();

        // The stream is closed by try-with-resources even if the write throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            //write the bytes in file
            fos.write(bitmapdata);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning null here makes the mail go out without an attachment instead of failing.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Triggers the logic to add an exercise to the currently active program
     */
    private void addExerciseToProgram(){
        // The dialog is not dismissed here. Without a callback the tap does nothing.
        if (callback != null) {
            callback.addExerciseToDailyProgram(exercise);
        }
    }

    /**
     * Triggers the update of the favorites storage
     */
    private void addExerciseToFavorites(){
        if (loadingBar != null)
            loadingBar.setVisibility(View.VISIBLE);
        // Keeps the dialog open while the asynchronous load and save run, so favoritesSaved can
        // dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        favoritesStorageAdapter.loadFavoriteExercises();
    }

    /**
     * Checks for storage writing permissions before creating and storing a PDF document
     */
    private void checkPermissionAndCreatePdf(){
        // Only the granted case acts. On denial nothing happens and the dialog stays open.
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                createPdf();
            }
        }).check();
    }

    /**
     * Triggers the PDF creation and storage on the device.
     */
    private void createPdf(){
        if (loadingBar != null)
            loadingBar.setVisibility(View.VISIBLE);
        // Same guard as the favorites flow: the dialog stays up until the creator reports success
        // or failure.
        getDialog().setCanceledOnTouchOutside(false);
        BasePDFCreator pdfCreator = new ProgramPDFCreator(getActivity(), program);
        pdfCreator.setCallback(new PDFCreatorCallback() {
            @Override
            public void creatorDidFinish(File file) {
                dismiss();
                // The authority matches the one used for the mail attachment.
                Uri path = FileProvider.getUriForFile(getActivity(), BuildConfig.APPLICATION_ID, file);
                Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                pdfOpenIntent.setDataAndType(path, "application/pdf");
                // Lets the receiving viewer read the content URI without holding storage
                // permission itself.
                pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try
                {
                    startActivity(pdfOpenIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    // Reached when no installed app can view PDFs; the dialog is already dismissed
                    // by then.
                    Toast.makeText(getActivity(), getString(R.string.newsletterSubmitFailed), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void creatorDidFail() {
                dismiss();
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();

            }
        });
        // The result arrives through the callback set above.
        pdfCreator.buildPdf();
    }

    private void createActionMenu(){
        actions = new ArrayList<>();
        // Duplicate types would give duplicate rows, because each entry is added on its own.
        if (availableActions != null){
            for (ActionDialogModel.ActionType action : availableActions){
                ActionDialogModel newModel = new ActionDialogModel();
                newModel.setType(action);
                switch (action){
                    case SEND_BY_MAIL:
                        newModel.setTitle(getResources().getString(R.string.sendByEmail));
                        newModel.setIcon(R.drawable.ic_mail_outline_white_24dp);
                        actions.add(newModel);
                        break;
                    case ADD_TO_FAVORITES:
                        newModel.setTitle(getResources().getString(R.string.saveToFavorites));
                        newModel.setIcon(R.drawable.star);
                        actions.add(newModel);
                        break;
                    case ADD_TO_PROGRAM:
                        newModel.setTitle(getResources().getString(R.string.addToProgram));
                        newModel.setIcon(R.drawable.program);
                        actions.add(newModel);
                        break;
                    case CREATE_PDF:
                        // Below KitKat the PDF row is left out, which is why clicks are looked up
                        // in actions and not in availableActions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            newModel.setTitle(getResources().getString(R.string.pdfCreate));
                            newModel.setIcon(R.drawable.ic_picture_as_pdf_white_24dp);
                            actions.add(newModel);
                        }
                        break;
                }
            }
        }
        ActionListAdapter adapter = new ActionListAdapter(getActivity(), R.id.listView, actions);
        listView.setAdapter(adapter);
    }

    /**
     * Sets the active exercise for which the actions should be displayed in this dialog
     * @param exercise The active exercise
     */
    public void setExercise(ExerciseDataModel exercise) {
        this.exercise = exercise;
    }

    /**
     * Sets the available actions that can be displayed in this dialog
     * @param availableActions The actions to be displayed
     */
    public void setAvailableActions(ActionDialogModel.ActionType[] availableActions) {
        // Read only when the view is created, so later calls do not change a menu already shown.
        this.availableActions = availableActions;
    }

    /**
     * Sets the callback notifier that is used for communication with the current activity
     * @param callback A callback object that can trigger actions in an activity
     */
    public void setCallback(IActionDialogFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the currently active program that can be modified with a specific action
     * @param program The active program
     */
    public void setProgram(ProgramEntryModel program) {
        this.program = program;
    }
}
