package ch.obrovia.fbcoach.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;
import ch.obrovia.fbcoach.training.NavigateableFragment;

/**
 * Hosts the search screens and always starts with the search field and its results in
 * contentContainer.
 */
public class SearchContentFragment extends NavigationContentFragment {

    public SearchContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        NavigateableFragment fragment = new SearchOverviewFragment();
        fragment.setCallback(this);
        transaction.replace(R.id.contentContainer, fragment);
        transaction.commit();
        currentlyVisibleFragment = fragment;
        titleText.setText(getResources().getText(R.string.search));
    }
}
