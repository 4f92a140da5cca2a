/*
 * Renders one exercise and rewrites its stored text sections for display: each <meters> tag
 * becomes a measure in meters or yards, and stored line breaks become HTML breaks. The exercise
 * and action list are set from outside and only read when the view is built or the action button
 * is pressed. The static helpers are shared with other screens: openExercise picks which screen
 * shows a listed exercise, and showActionDialog and showAddToProgramDialog open dialogs.
 * actionDialog links the two dialogs, so the action dialog is closed before the add-to-program
 * dialog opens.
 */
package ch.obrovia.fbcoach.training.exercises;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.VideoActivity;
import ch.obrovia.fbcoach.common.NavigationContentFragment;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogFragment;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;
import ch.obrovia.fbcoach.common.actionDialog.AddToProgramDialogFragment;
import ch.obrovia.fbcoach.common.actionDialog.IActionDialogFragmentCallback;
import ch.obrovia.fbcoach.program.CustomExerciseDetailFragment;
import ch.obrovia.fbcoach.training.NavigateableFragment;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one exercise: name, difficulty, players, image and the text sections. setExercise must be
 * called before the view is created. The action button opens the action dialog with the actions
 * set through setAvailableActions.
 */
public class ExerciseDetailFragment extends NavigateableFragment implements IActionDialogFragmentCallback {

    /**
     * Read without a null check in onViewCreated and actionButtonPressed, so it must be set before
     * the view exists.
     */
    private ExerciseDataModel exercise;
    private ActionDialogModel.ActionType[] availableActions;
    /**
     * Holds the dialog from the last actionButtonPressed call, or null once
     * addExerciseToDailyProgram has dismissed it.
     */
    private ActionDialogFragment actionDialog;

    public ExerciseDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Distances are shown in yards only for English, where the setting is offered.
        boolean isYard = false;
        // Compares only the language code, ignoring case. Any other language always shows meters,
        // whatever the stored setting is.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.appPreferences), Context.MODE_PRIVATE);
            isYard = settings.getBoolean("measureTypeYard", false);
        }

        ((TextView) view.findViewById(R.id.exerciseNameText)).setText(exercise.getName());
        ((TextView) view.findViewById(R.id.exerciseDifficultyText)).setText(getString(R.string.difficulty) + ": " + getDifficultyString());
        ((TextView) view.findViewById(R.id.exercisePlayersText)).setText(getString(R.string.playerNumber) + ": " + getNumberOfPlayersString());

        ImageView imageView = (ImageView) view.findViewById(R.id.exerciseImage);
        // The image is shown only when the byte array is present and not empty. BitmapFactory
        // returns null for bytes it cannot decode, which leaves the view visible but blank.
        if (exercise.getImageModel() != null && exercise.getImageModel().getImageData() != null && exercise.getImageModel().getImageData().length != 0) {
            byte[] imageData = exercise.getImageModel().getImageData();
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the text sections move up and leave no empty gap.
            imageView.setVisibility(View.GONE);
        }

        // Each section is checked on its own, so any mix of empty and filled sections hides only
        // the empty ones.
        showSection(view, R.id.exerciseContentHeading, R.id.exerciseContentText, exercise.getContent(), isYard);
        showSection(view, R.id.exerciseDurationHeading, R.id.exerciseDurationText, exercise.getDuration(), isYard);
        showSection(view, R.id.exerciseDescriptionHeading, R.id.exerciseDescriptionText, exercise.getDescription(), isYard);
        showSection(view, R.id.exerciseCoachingHeading, R.id.exerciseCoachingText, exercise.getCoaching(), isYard);
        showSection(view, R.id.exerciseVariationsHeading, R.id.exerciseVariationsText, exercise.getVariations(), isYard);
    }

    /**
     * Shows a heading and its text as HTML, with stored line breaks (real or written as \n and
     * \r) kept. An empty text hides both.
     */
    private void showSection(View view, int headingId, int textId, String text, boolean isYard) {
        View heading = view.findViewById(headingId);
        TextView textView = (TextView) view.findViewById(textId);
        if (text == null || text.length() == 0) {
            heading.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            return;
        }
        // The order matters. Measure tags are replaced first. Next, the two-character sequences
        // backslash-n and backslash-r become real breaks. Last, a CRLF pair or a lone LF becomes
        // one <br />. For example, "a\r\nb" written with backslashes gives "a<br />b". CRLF comes
        // first in the alternation, so a pair yields one break, not two. A lone CR stays as it is.
        String html = replaceMeasureTags(text, isYard).replace("\\n", "\n").replace("\\r", "\r").replaceAll("(\r\n|\n)", "<br />");
        textView.setText(Html.fromHtml(html));
        heading.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces each <meters>L</meters> or <meters>LxW</meters> with the measure and its unit. In
     * yards each number is converted and rounded to a multiple of 5, as in the program PDF.
     */
    private String replaceMeasureTags(String text, boolean inYards) {
        // [^<]* keeps a match inside one tag pair, so two tags in a row are replaced separately.
        // Text outside the tags is copied unchanged.
        Matcher matcher = Pattern.compile("<meters>([^<]*)</meters>").matcher(text);
        StringBuffer buffer = new StringBuffer(text.length());

        while (matcher.find()) {
            String measureString = matcher.group(1);
            String convertedMeasure;

            if (inYards) {
                String[] measureStringSplit = measureString.split("x");
                // The value is divided by 5, converted with 1.0936 yards per meter, rounded, and
                // multiplied by 5 again. 20 gives round(4.37)*5 = 20. The field "40x30" gives 45
                // (round(8.75)=9) and 35 (round(6.56)=7), shown as "45x35". Each part must parse
                // as a number, otherwise Float.valueOf throws NumberFormatException.
                convertedMeasure = String.valueOf((int) Math.round(Float.valueOf(measureStringSplit[0]) / 5 * 1.0936) * 5);
                if (measureStringSplit.length == 2) {
                    convertedMeasure += "x" + (int) Math.round(Float.valueOf(measureStringSplit[1]) / 5 * 1.0936) * 5;
                }
                convertedMeasure += " " + getString(R.string.yards);
            } else {
                // In meters the tag content is kept exactly as written, so "40x30" stays "40x30"
                // followed by the unit.
                convertedMeasure = measureString + " " + getString(R.string.meters);
            }

            // quoteReplacement stops a $ or backslash in the measure or unit text from being read
            // as a group reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(convertedMeasure));
        }

        // Copies the text after the last match. Without any tag, the result equals the input.
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * 2 is medium and 3 is hard; any other value is easy.
     */
    private String getDifficultyString() {
        switch (exercise.getDifficulty()) {
            case 2:
                return getString(R.string.difficulty_medium);
            case 3:
                return getString(R.string.difficulty_hard);
            default:
                return getString(R.string.difficulty_easy);
        }
    }

    /**
     * 1 is a single or partner exercise and 2 a group exercise; any other value is a team one.
     */
    private String getNumberOfPlayersString() {
        switch (exercise.getNumberOfPlayers()) {
            case 1:
                return getString(R.string.singlePartnerExercise);
            case 2:
                return getString(R.string.groupExercise);
            default:
                return getString(R.string.teamExercise);
        }
    }

    @Override
    public void actionButtonPressed() {
        super.actionButtonPressed();
        // The reference is kept so that choosing "add to program" in the dialog can close it
        // before the next dialog opens.
        actionDialog = showActionDialog(getActivity(), exercise, availableActions, this);
    }

    @Override
    public void addExerciseToDailyProgram(ExerciseDataModel exercise) {
        // Clearing the field after dismissing means a second call does not dismiss a dialog that
        // is already gone.
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }
        showAddToProgramDialog(getActivity(), exercise);
    }

    //**********************************************************************************************

    /**
     * Opens the action dialog for the exercise, replacing one already open. The back stack entry
     * lets Back close it.
     */
    public static ActionDialogFragment showActionDialog(FragmentActivity activity, ExerciseDataModel exercise,
                                                 ActionDialogModel.ActionType[] actions, IActionDialogFragmentCallback callback) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The same tag is used for this lookup and in show below. If the two differ, an older
        // dialog is no longer found and removed.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("ActionDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // The removal and the new dialog are in one back stack entry, so one Back press undoes
        // both.
        ft.addToBackStack(null);

        ActionDialogFragment dialog = new ActionDialogFragment();
        dialog.setCallback(callback);
        dialog.setAvailableActions(actions);
        dialog.setExercise(exercise);
        dialog.show(ft, "ActionDialogFragment");
        return dialog;
    }

    /**
     * Opens a listed exercise: a custom one in its own detail page (mail only), a video exercise
     * without text content in the player, every other one in these details with the given
     * actions. A locked packet exercise does not open.
     */
    public static void openExercise(FragmentActivity activity, NavigationContentFragment navigation,
                                    ExerciseDataModel exercise, ActionDialogModel.ActionType[] actions) {
        // Checked before any branch, so a locked exercise only shows the toast and opens nothing.
        if (exercise instanceof ExerciseDataModelPacket && !((ExerciseDataModelPacket) exercise).isEnabled()) {
            Toast.makeText(activity, activity.getString(R.string.only_with_subscription), Toast.LENGTH_LONG).show();
            return;
        }

        // Custom exercises ignore the actions argument and always offer mailing only.
        if (exercise.getExerciseType() == ExerciseDataModel.ExerciseType.Custom) {
            CustomExerciseDetailFragment detailFragment = new CustomExerciseDetailFragment();
            detailFragment.setExercise(exercise);
            detailFragment.setAvailableActions(new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.SEND_BY_MAIL});
            navigation.navigateToFragment(detailFragment, exercise.getName(), 4, true);
        } else if (exercise.getImageOrVideoId().contains(".mp4") && exercise.getContent().length() == 0) {
            Intent intent = new Intent(activity, VideoActivity.class);
            // The whole exercise goes to the player as the "exercise" extra.
            intent.putExtra("exercise", exercise);
            activity.startActivity(intent);
        } else {
            ExerciseDetailFragment detailFragment = new ExerciseDetailFragment();
            detailFragment.setExercise(exercise);
            detailFragment.setAvailableActions(actions);
            navigation.navigateToFragment(detailFragment, exercise.getName(), 4, true);
        }
    }

    /**
     * Opens the dialog that adds the exercise to a stored or a new program.
     */
    static void showAddToProgramDialog(FragmentActivity activity, ExerciseDataModel exercise) {
        // Uses its own tag, so this dialog never removes an open action dialog, and the reverse
        // holds too.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("AddToProgramDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AddToProgramDialogFragment addToProgramFragment = new AddToProgramDialogFragment();
        addToProgramFragment.setExercise(exercise);
        addToProgramFragment.show(ft, "AddToProgramDialogFragment");
    }

    public void setExercise(ExerciseDataModel exercise) {
        this.exercise = exercise;
    }

    /**
     * The array is passed on unchanged to the action dialog. The pager gives every page the same
     * array.
     */
    public void setAvailableActions(ActionDialogModel.ActionType[] availableActions) {
        this.availableActions = availableActions;
    }
}
