package ch.obrovia.fbcoach.training.exercises;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogFragment;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;
import ch.obrovia.fbcoach.common.actionDialog.IActionDialogFragmentCallback;
import ch.obrovia.fbcoach.training.NavigateableFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the details of a list of exercises, starting at the selected one. The setters
 * must be called before the view is created. The action button opens the action dialog for the
 * exercise shown.
 */
public class ExerciseViewPagerFragment extends NavigateableFragment implements IActionDialogFragmentCallback {

    private List<ExerciseViewModel> exerciseList;
    private int selectedIndex;
    private ActionDialogModel.ActionType[] availableActions;
    private ActionDialogFragment actionDialog;
    private ViewPager viewPager;

    /**
     * The exercises shown as pages, in list order.
     */
    private List<ExerciseDataModel> pages;

    public ExerciseViewPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Locked packet exercises get no page, so swiping cannot open them. The selected index,
        // which refers to the whole list, is moved to the matching page.
        pages = new ArrayList<>();
        int startPage = 0;
        for (int i = 0; i < exerciseList.size(); i++) {
            ExerciseDataModel exercise = exerciseList.get(i).getExerciseDataModel();
            if (exercise instanceof ExerciseDataModelPacket && !((ExerciseDataModelPacket) exercise).isEnabled()) {
                continue;
            }
            if (i == selectedIndex) {
                startPage = pages.size();
            }
            pages.add(exercise);
        }

        viewPager = (ViewPager) view.findViewById(R.id.exerciseViewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                ExerciseDetailFragment fragment = new ExerciseDetailFragment();
                fragment.setExercise(pages.get(position));
                fragment.setAvailableActions(availableActions);
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.setCurrentItem(startPage);
    }

    /**
     * The exercise on the current page
     */
    private ExerciseDataModel getShownExercise() {
        return pages.get(viewPager.getCurrentItem());
    }

    @Override
    public void actionButtonPressed() {
        super.actionButtonPressed();
        actionDialog = ExerciseDetailFragment.showActionDialog(getActivity(), getShownExercise(), availableActions, this);
    }

    @Override
    public void addExerciseToDailyProgram(ExerciseDataModel exercise) {
        // The action dialog is closed before the add-to-program dialog opens in its place.
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }
        ExerciseDetailFragment.showAddToProgramDialog(getActivity(), exercise);
    }

    public void setAvailableActions(ActionDialogModel.ActionType[] availableActions) {
        this.availableActions = availableActions;
    }

    public void setExerciseList(List<ExerciseViewModel> exerciseList) {
        this.exerciseList = exerciseList;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
