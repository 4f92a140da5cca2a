/*
 * Shows the what's-new layout; its continue button opens MainActivity and closes this screen.
 */
package ch.obrovia.fbcoach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The "what's new" text; its button goes on to MainActivity.
 */
public class SplashTextActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_text);

        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashTextActivity.this, MainActivity.class));
                // Finishing drops this screen from the back stack, so back from MainActivity does
                // not return here.
                finish();
            }
        });
    }
}
