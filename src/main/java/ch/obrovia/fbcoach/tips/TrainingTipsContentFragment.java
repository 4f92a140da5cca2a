/*
 * Container fragment for the training tips section. Once its view exists, it places a
 * TrainingTipsOverviewFragment into contentContainer, makes that child call back into this
 * fragment for navigation, and sets the section title.
 */
package ch.obrovia.fbcoach.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;
import ch.obrovia.fbcoach.training.NavigateableFragment;

public class TrainingTipsContentFragment extends NavigationContentFragment {
    public TrainingTipsContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_tips_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadOverviewFragment();
    }

    /**
     * Runs from onViewCreated after the super call. It fills the inherited
     * currentlyVisibleFragment and titleText fields, and replace swaps out whatever fragment
     * contentContainer held before.
     */
    private void loadOverviewFragment(){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        NavigateableFragment fragment = new TrainingTipsOverviewFragment();
        fragment.setCallback(this);
        transaction.replace(R.id.contentContainer, fragment);
        transaction.commit();
        currentlyVisibleFragment = fragment;
        titleText.setText(getResources().getText(R.string.trainingTips));
    }
}
