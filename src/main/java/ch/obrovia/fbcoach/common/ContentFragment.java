package ch.obrovia.fbcoach.common;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * A screen that MainActivity shows in its content frame. It reaches the activity through its
 * callback.
 */
public class ContentFragment extends Fragment {

    protected IContentFragmentCallback callback;

    public void setCallback(IContentFragmentCallback callback) {
        this.callback = callback;
    }

    public boolean fragmentHandlesBackButtonPress() {
        return false;
    }

    public void handleBackButtonPress() {
    }

    public void handleRotationToOrientation(int orientation) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
