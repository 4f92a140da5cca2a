/*
 * Steps through three slide strings in one text view. The button advances the slides, and on the
 * last one it stores START_SLIDES_COMPLETED as true in the default shared preferences and opens
 * MainActivity. currentSlide is the only state, and showSlide must run after each change so that
 * the text and the button label match it.
 */
package ch.obrovia.fbcoach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The start slides of the first start. The button steps through the pages; after the last one the
 * slides are marked completed and MainActivity opens with the target forwarded by the splash.
 */
public class StartSlidesActivity extends Activity {

    private static final int[] SLIDES = {R.string.startSlide1, R.string.startSlide2, R.string.startSlide3};

    private int currentSlide = 0;
    private TextView slideText;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_slides);

        slideText = (TextView) findViewById(R.id.slideText);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances while a later slide exists: with 3 slides, presses on index 0 and 1
                // advance, and a press on index 2 finishes.
                if (currentSlide < SLIDES.length - 1) {
                    currentSlide++;
                    showSlide();
                } else {
                    finishSlides();
                }
            }
        });
        showSlide();
    }

    private void showSlide() {
        slideText.setText(SLIDES[currentSlide]);
        // The label reads next on every slide except the last, where it reads start.
        nextButton.setText(currentSlide < SLIDES.length - 1 ? R.string.next : R.string.start);
    }

    private void finishSlides() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("START_SLIDES_COMPLETED", true).apply();

        Intent intent = new Intent(this, MainActivity.class);
        String startScreenKey = getIntent().getStringExtra("START_SLIDES_START_SCREEN_KEY");
        // The store flag wins over a forwarded start-screen key; a missing or empty key adds no
        // start-screen extra.
        if (getIntent().getBooleanExtra("START_SLIDES_SHOW_STORE_AT_START", false)) {
            intent.putExtra(getString(R.string.extraKey_startScreen), getString(R.string.extraKey_storeScreen));
        } else if (startScreenKey != null && !startScreenKey.equals("")) {
            intent.putExtra(getString(R.string.extraKey_startScreen), startScreenKey);
        }
        startActivity(intent);
        // Finishing removes the slides, so back from MainActivity does not return to them.
        finish();
    }
}
