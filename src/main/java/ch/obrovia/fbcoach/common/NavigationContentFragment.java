package ch.obrovia.fbcoach.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.training.NavigateableFragment;

/**
 * A content screen with a title bar and a contentContainer into which its NavigateableFragments
 * are pushed. Its layout includes layout/view_title_bar.
 */
public class NavigationContentFragment extends ContentFragment {

    protected Fragment currentlyVisibleFragment;
    protected TextView titleText;
    private View actionButton;

    /**
     * The title bar over contentContainer; screens with more in their layout inflate their own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (TextView) view.findViewById(R.id.titleTxt);
        actionButton = view.findViewById(R.id.actionButton);
        actionButton.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.toggleDrawer();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentlyVisibleFragment instanceof NavigateableFragment)
                    ((NavigateableFragment) currentlyVisibleFragment).actionButtonPressed();
            }
        });
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    /**
     * Pushed pages live on the activity's back stack; the title and the action button follow it.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentlyVisibleFragment = getFragmentManager().findFragmentById(R.id.contentContainer);
                int count = getFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(count - 1);
                    // dialogs on the back stack carry no title and leave the bar as it is
                    if (entry.getBreadCrumbTitle() == null)
                        return;
                    titleText.setText(entry.getBreadCrumbTitle());
                    actionButton.setVisibility(entry.getBreadCrumbShortTitle() != null ? View.VISIBLE : View.INVISIBLE);
                } else if (rootTitle != null) {
                    titleText.setText(rootTitle);
                    actionButton.setVisibility(View.INVISIBLE);
                }
            }
        };

    private CharSequence rootTitle;

    /**
     * Shows the screen's first page in contentContainer, off the back stack, under the given title.
     */
    protected void showRootFragment(NavigateableFragment fragment, int titleId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        fragment.setCallback(this);
        transaction.replace(R.id.contentContainer, fragment);
        transaction.commit();
        currentlyVisibleFragment = fragment;
        titleText.setText(getResources().getText(titleId));
    }

    /**
     * Pushes the fragment into contentContainer on the back stack and shows its title, in at most
     * titleLines lines, with the action button where asked.
     */
    public void navigateToFragment(Fragment fragment, String title, int titleLines, boolean showActionButton) {
        if (getFragmentManager().getBackStackEntryCount() == 0)
            rootTitle = titleText.getText();
        if (fragment instanceof NavigateableFragment)
            ((NavigateableFragment) fragment).setCallback(this);
        titleText.setMaxLines(titleLines);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.contentContainer, fragment);
        transaction.setBreadCrumbTitle(title);
        if (showActionButton)
            transaction.setBreadCrumbShortTitle(title);
        transaction.addToBackStack(title);
        transaction.commit();
    }

    public void goToStoreView() {
        if (callback != null)
            callback.goToStoreView();
    }

    @Override
    public boolean fragmentHandlesBackButtonPress() {
        return getFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void handleBackButtonPress() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentlyVisibleFragment instanceof NavigateableFragment)
            ((NavigateableFragment) currentlyVisibleFragment).handleActivityResult(requestCode, resultCode, data);
    }
}
