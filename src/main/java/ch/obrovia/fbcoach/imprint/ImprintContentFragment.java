/*
 * Inflates the imprint layout and, once the view exists, puts the imprint title into the title
 * text inherited from NavigationContentFragment.
 */
package ch.obrovia.fbcoach.imprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;

/**
 * Shows the imprint text, which the layout takes from the string resources.
 */
public class ImprintContentFragment extends NavigationContentFragment {

    public ImprintContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imprint_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only after super.onViewCreated has run, the same order the feedback and
        // newsletter fragments use.
        titleText.setText(getResources().getText(R.string.imprint));
    }
}
