package ch.obrovia.fbcoach.program;

import android.os.Bundle;
import android.view.View;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;

/**
 * Hosts the program screens and always starts with the program overview in contentContainer.
 */
public class ProgramContentFragment extends NavigationContentFragment {

    public ProgramContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showRootFragment(new ProgramOverviewFragment(), R.string.program);
    }
}
