/*
 * Shows a splash layout for 1.5 seconds, then routes to the next screen and finishes itself.
 * onCreate reads two values from the launching intent, a marker extra that turns on the store as
 * start screen and a push start-screen key, and both are passed on to the screen that follows.
 * Users who have not completed the start slides and use German or English go to
 * StartSlidesActivity. All others go through startWhatsNewScreen, which picks either
 * SplashTextActivity or MainActivity.
 */
package ch.obrovia.fbcoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import ch.obrovia.fbcoach.common.AppInfoContainer;
import ch.obrovia.fbcoach.common.SystemBarTintHelper;

import java.util.Locale;

public class SplashScreenActivity extends Activity {

    //**********************************************************************************************
    // Properties
    //**********************************************************************************************
    private Handler handler;

    private boolean showStoreAtStart = false;
    /**
     * Stays empty unless a push extra supplies a value; routing treats empty as no requested
     * screen.
     */
    private String startScreenKey = "";

    private Runnable runnable = new Runnable() {

        public void run() {
            terminateSplashScreen();
        }
    };

    public static final boolean SHOW_NEW_TRAINIGS_AT_START = true;

    //**********************************************************************************************
    // Functions
    //**********************************************************************************************
    private void terminateSplashScreen() {

        handler.removeCallbacks(runnable);

        // check if start slides have already been viewed
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // For a language such as French, the slides are skipped and this flag is written as true,
        // so later launches go straight to startWhatsNewScreen.
        boolean startSlidesCompleted = sharedPreferences.getBoolean("START_SLIDES_COMPLETED", false);

        if(!startSlidesCompleted) {
            boolean showStartSlides;
            // check if the used language is German or English
            String language = Locale.getDefault().getLanguage();

            showStartSlides = (language.equalsIgnoreCase("de") || language.equalsIgnoreCase("en"));

            if(showStartSlides) {
                Intent intent = new Intent(this, StartSlidesActivity.class);
                intent.putExtra("START_SLIDES_SHOW_STORE_AT_START", showStoreAtStart);
                intent.putExtra("START_SLIDES_START_SCREEN_KEY", startScreenKey);
                startActivity(intent);
            }
            else {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("START_SLIDES_COMPLETED", true);
                editor.apply();

                startWhatsNewScreen();
            }

        } else {
            startWhatsNewScreen();
        }
        // Finishing after the next activity has started keeps the back key on that screen from
        // returning to the splash.
        finish();
    }

    private void startWhatsNewScreen() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.appPreferences), MODE_PRIVATE);

        int counter = sharedPreferences.getInt(getResources().getString(R.string.videoSplashScreenCounterPrefKey), 0);

        // The text splash appears only for an English, non-full launch with no push key and no
        // store request. The check uses <=, so with a maximum of 3 it passes for counter values 0
        // to 3 and shows four times.
        if(Locale.getDefault().getLanguage().equals("en") && startScreenKey.equals("") && !showStoreAtStart &&
           !AppInfoContainer.isFullVersion() && counter <= getResources().getInteger(R.integer.maxNumberOfSplashVideoPlaybacks))
        {
            counter++;
            sharedPreferences.edit().putInt(getResources().getString(R.string.videoSplashScreenCounterPrefKey), counter).apply();
            Intent intent = new Intent(this, SplashTextActivity.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, MainActivity.class);

            // The store request takes precedence over a push key; otherwise no start-screen extra
            // is sent and MainActivity opens training.
            if (showStoreAtStart) {
                intent.putExtra(getString(R.string.extraKey_startScreen), getString(R.string.extraKey_storeScreen));
            } else if(!startScreenKey.equals("")) {
                intent.putExtra(getString(R.string.extraKey_startScreen), startScreenKey);
            }

            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Intent intent = getIntent();
        if(intent != null) {

            // The mere presence of this extra, whatever its value, enables the showUpgradePackage
            // preference and routes to the store.
            if(intent.hasExtra("9FC85E18B83CBD814F1AB4949483325631F9A19A2FC55FFCA3")) {
                SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.appPreferences), MODE_PRIVATE);
                sharedPreferences.edit().putBoolean(getResources().getString(R.string.showUpgradePackage), true).apply();
                showStoreAtStart = true;
            }

            if(intent.hasExtra(getString(R.string.extraKey_push))) {
                startScreenKey = intent.getStringExtra(getString(R.string.extraKey_push));
            }
        }

        handler = new Handler();
        // After 1500 ms the runnable calls terminateSplashScreen on the main thread.
        handler.postDelayed(runnable, 1500);

        // Update the tint for the systembar
        SystemBarTintHelper.getInstance().updateSystembarTint(this, getResources().getColor(R.color.segment_button_text_default));
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash within the delay cancels the routing.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
