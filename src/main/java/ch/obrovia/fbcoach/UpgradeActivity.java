package ch.obrovia.fbcoach;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shown in the full flavour on top of MainActivity: the upgrade text, closed by its button.
 */
public class UpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
