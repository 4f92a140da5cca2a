package ch.obrovia.fbcoach.training;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import ch.obrovia.fbcoach.common.NavigationContentFragment;

/**
 * A page inside a NavigationContentFragment, which it asks to navigate on.
 */
public class NavigateableFragment extends Fragment {

    protected NavigationContentFragment callback;

    public void setCallback(NavigationContentFragment callback) {
        this.callback = callback;
    }

    public void actionButtonPressed() {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
