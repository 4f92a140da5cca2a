/*
 * Keeps a launch counter and a stop flag in a private preferences file of its own.
 * checkAndStartRating raises and stores the counter on each call, and shows the three-button
 * dialog once the counter reaches the threshold. A single listener serves all three buttons and
 * decides by which one was pressed whether to restart the count or to stop asking for good.
 */
package ch.obrovia.fbcoach.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import ch.obrovia.fbcoach.BuildConfig;
import ch.obrovia.fbcoach.R;

/**
 * Counts the launches of the main screen and, from LAUNCHES_UNTIL_PROMPT on, asks the user to rate
 * the app: rating or "never" end the asking, "later" starts the count again.
 */
public class AppRater {

    /**
     * With 5, the first four calls only count; the fifth and each later call show the dialog,
     * until a button press resets or stops it.
     */
    static final int LAUNCHES_UNTIL_PROMPT = 5;
    static final String PREFERENCES = "apprater";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";

    public static void checkAndStartRating(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        // Once the flag is set, this return comes before the counting, so the counter is never
        // touched again.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false))
            return;

        // A missing counter reads as 0, so the first call stores 1.
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();

        // The check is >= rather than ==, so a dialog closed without any button is shown again on
        // the next call.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT)
            showRateDialog(activity, prefs);
    }

    private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Later" puts the counter back to 0, so five more calls pass before the next
                // prompt, and it returns before the flag is written.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
                    return;
                }
                // Both "now" and "never" set the flag; only "now" also opens the store page for
                // the app's own package id.
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                if (which == DialogInterface.BUTTON_POSITIVE)
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
            }
        };

        // The same listener is passed to all three buttons, and its which argument tells them
        // apart.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_title))
                .setMessage(activity.getString(R.string.rate_message))
                .setPositiveButton(activity.getString(R.string.rate_now), onClickListener)
                .setNeutralButton(activity.getString(R.string.rate_later), onClickListener)
                .setNegativeButton(activity.getString(R.string.rate_never), onClickListener)
                .show();
    }
}
