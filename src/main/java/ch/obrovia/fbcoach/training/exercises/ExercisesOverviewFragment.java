/*
 * Shows the exercises of one category in a list that three segment buttons re-sort, and puts a
 * purchase hint in front of locked packet exercises. Once the activity exists, a Play Store helper
 * is set up, and its callbacks run in a chain: available products are queried, then purchased
 * ones, then the item list is stored and the first fetch by difficulty starts. Each fetch runs as
 * an async task, and its result comes back in exercisesFetched, which replaces the progress bar
 * with the list or an empty text. A tap shows the buy hint, opens a video screen or pushes a pager
 * over the whole list, while a row's action button opens an action dialog that can lead on to the
 * add-to-program dialog.
 */
package ch.obrovia.fbcoach.training.exercises;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.MainActivity;
import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.VideoActivity;
import ch.obrovia.fbcoach.common.MyAppContext;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogFragment;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;
import ch.obrovia.fbcoach.common.actionDialog.AddToProgramDialogFragment;
import ch.obrovia.fbcoach.common.actionDialog.IActionDialogFragmentCallback;
import ch.obrovia.fbcoach.store.IPlayStoreUtilityCallback;
import ch.obrovia.fbcoach.store.PlayStoreUtility;
import ch.obrovia.fbcoach.store.PurchasableItemModel;
import ch.obrovia.fbcoach.training.NavigateableFragment;
import ch.obrovia.fbcoach.training.categories.CategoryDataModel;
import ch.obrovia.fbcoach.util.CloseAnimatorListener;

import java.util.Iterator;
import java.util.List;

/**
 * Suppressing deprecation covers setBackgroundDrawable and the single-argument getDrawable and
 * getColor calls used for the segment buttons.
 */
@SuppressWarnings("deprecation")
public class ExercisesOverviewFragment extends NavigateableFragment implements
        IExerciseFetcherAsyncTaskCallback, IExerciseListAdapterCallback, IActionDialogFragmentCallback, IPlayStoreUtilityCallback {

    /**
     * Replaced on every fetch; list positions from the list view and the adapter index straight
     * into it, so it must be the same list the adapter shows.
     */
    private List<ExerciseViewModel> exercises;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Needed before any fetch or tap, since its id picks the exercises and its title is used for
     * navigation and the subscription hint; it comes from setCategory or the saved state.
     */
    private CategoryDataModel category;
    private static final String SavedStateCategoryKey = "category";
    private RelativeLayout leftSegmentButton;
    private RelativeLayout centerSegmentButton;
    private RelativeLayout rightSegmentButton;
    private TextView leftSegmentText;
    private TextView centerSegmentText;
    private TextView rightSegmentText;
    /**
     * Kept so addExerciseToDailyProgram can dismiss the open action dialog before showing the next
     * one.
     */
    private ActionDialogFragment actionDialog;
    private TextView noExercisesText;
    private RelativeLayout buyPackageContainer;
    private TextView buyPackageName;
    private TextView buyPackageDescription;
    private TextView buyPackagePrize;
    private ImageView closeBuyHint;
    /**
     * Set when the buy hint is shown for a packet, and cleared after a purchase finishes.
     */
    private PurchasableItemModel itemToBuy;
    private PlayStoreUtility playStoreUtility;
    /**
     * Filled only in purchasedItemsQueried; the tap handler walks it to find a packet's store
     * item.
     */
    private List<PurchasableItemModel> purchaseableItems;
    private RelativeLayout buyPackage;
    /**
     * Set after a purchase so the refreshed result is shown even when isAdded() is false at that
     * moment.
     */
    private boolean dataRefreshAfterPurchase;

    public ExercisesOverviewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets its category back from the bundle, because setCategory is not
        // called again after recreation.
        if (savedInstanceState != null) {
            category = (CategoryDataModel) savedInstanceState.getSerializable(SavedStateCategoryKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercises_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.exercisesListView);
        progressBar = (ProgressBar) view.findViewById(R.id.exercisesProgressbar);
        leftSegmentButton = (RelativeLayout) view.findViewById(R.id.leftSegmentButton);
        centerSegmentButton = (RelativeLayout) view.findViewById(R.id.centerSegmentButton);
        rightSegmentButton = (RelativeLayout) view.findViewById(R.id.rightSegmentButton);

        leftSegmentText = (TextView) view.findViewById(R.id.leftSegmentText);
        centerSegmentText = (TextView) view.findViewById(R.id.centerSegmentText);
        rightSegmentText = (TextView) view.findViewById(R.id.rightSegmentText);

        noExercisesText = (TextView) view.findViewById(R.id.noExercisesAvailableText);
        buyPackageContainer = (RelativeLayout) view.findViewById(R.id.buyPackageContainer);
        buyPackageName = (TextView) view.findViewById(R.id.buyPackageName);
        buyPackageDescription  = (TextView) view.findViewById(R.id.buyPackageDescription);
        buyPackagePrize  = (TextView) view.findViewById(R.id.buyPackagePrize);
        closeBuyHint  = (ImageView) view.findViewById(R.id.closeBuyHint);
        buyPackage  = (RelativeLayout) view.findViewById(R.id.buyPackage);

        leftSegmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each segment first restyles the buttons and then fetches again with its sort
                // column: left sorts by difficulty, center by name and right by number of players.
                markSegmentButtonAsSelected(0);
                fetchExercisesSortedBy(ExerciseFetcherAsyncTask.SortColumn.Difficulty);
            }
        });
        centerSegmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSegmentButtonAsSelected(1);
                fetchExercisesSortedBy(ExerciseFetcherAsyncTask.SortColumn.Name);
            }
        });
        rightSegmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSegmentButtonAsSelected(2);
                fetchExercisesSortedBy(ExerciseFetcherAsyncTask.SortColumn.NumberOfPlayers);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a navigation callback, taps do nothing at all, not even the buy hint.
                if (callback != null) {
                    ExerciseViewModel exercise = exercises.get(i);

                    // Package to buy
                    ExerciseDataModel exerciseDataModel = exercise.getExerciseDataModel();
                    if (exerciseDataModel instanceof ExerciseDataModelPacket) {
                        ExerciseDataModelPacket packetExercise = (ExerciseDataModelPacket) (exerciseDataModel);
                        // Enabled packet exercises fall through and open like any other exercise;
                        // only disabled ones are stopped here.
                        if (!packetExercise.isEnabled()) {

                            boolean itemToBuyAvailable = false;

                            Iterator<PurchasableItemModel> it = purchaseableItems.iterator();
                            while (it.hasNext()) {
                                PurchasableItemModel item = it.next();
                                // Store items are matched by building the SKU from the packet id,
                                // e.g. packet id 7 gives "packet7".
                                if (item.getSku().equals("packet" + packetExercise.getPacketId())) {
                                    // Only ask for packet if no subscription is active
                                    MyAppContext application = (MyAppContext) getActivity().getApplication();
                                    // If a subscription is active or the item is already bought,
                                    // the loop goes on without setting itemToBuyAvailable, so the
                                    // subscription hint below is shown instead.
                                    if (!application.isSubscriptionActive() && !item.isHasBeenPurchased()) {
                                        buyPackageName.setText(item.getName());
                                        buyPackageDescription.setText(item.getDescription() + "\n" + item.getContentCount() + " " + getString(R.string.newTrainingsPackageExcercises));
                                        buyPackagePrize.setText(R.string.go_to_store);

                                        // Alpha is zeroed before the views become visible so the
                                        // fade starts from fully transparent.
                                        buyPackageContainer.setAlpha(0);
                                        closeBuyHint.setAlpha(0f);
                                        buyPackageContainer.setVisibility(View.VISIBLE);
                                        closeBuyHint.setVisibility(View.VISIBLE);
                                        // Clearing the listener matters because a
                                        // ViewPropertyAnimator keeps its last listener; the one
                                        // left by hideBuyContainer would otherwise set the views
                                        // to GONE when this fade-in ends.
                                        buyPackageContainer.animate().alpha(1).setListener(null);
                                        closeBuyHint.animate().alpha(1).setListener(null);

                                        itemToBuy = item;
                                        itemToBuyAvailable = true;
                                        break;
                                    }
                                }
                            }

                            // No purchasable packet: hint that a subscription is needed
                            if (!itemToBuyAvailable) {
                                buyPackageName.setText(category.getTitle());
                                buyPackageDescription.setText(R.string.only_with_subscription);
                                buyPackagePrize.setText(R.string.go_to_store);

                                buyPackageContainer.setAlpha(0);
                                closeBuyHint.setAlpha(0f);
                                buyPackageContainer.setVisibility(View.VISIBLE);
                                closeBuyHint.setVisibility(View.VISIBLE);
                                buyPackageContainer.animate().alpha(1).setListener(null);
                                closeBuyHint.animate().alpha(1).setListener(null);
                            }

                            // Returning here keeps a locked exercise from opening, whichever hint
                            // was shown.
                            return;
                        }
                    }

                    // Only a video with no text content opens the full-screen player; e.g.
                    // "drill.mp4" with empty content goes to VideoActivity, while "drill.mp4" with
                    // text or any image goes to the pager.
                    if (exercise.getExerciseDataModel().getImageOrVideoId().contains(".mp4") && exercise.getExerciseDataModel().getContent().length() == 0) {
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        intent.putExtra("exercise", exercise.getExerciseDataModel());
                        getActivity().startActivity(intent);
                    } else {
                        ExerciseViewPagerFragment exerciseViewPagerFragment = new ExerciseViewPagerFragment();
                        exerciseViewPagerFragment.setAvailableActions(new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.SEND_BY_MAIL, ActionDialogModel.ActionType.ADD_TO_FAVORITES, ActionDialogModel.ActionType.ADD_TO_PROGRAM});
                        // The pager gets the whole list and the tapped index, so the user can page
                        // to neighbouring exercises in the current sort order.
                        exerciseViewPagerFragment.setExerciseList(exercises);
                        exerciseViewPagerFragment.setSelectedIndex(i);
                        callback.navigateToFragment(exerciseViewPagerFragment, category.getTitle(), 4, true);
                    }
                }
            }
        });

        closeBuyHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only fades the hint out; itemToBuy is left as it is.
                hideBuyContainer();
            }
        });

        buyPackage.setOnClickListener(new View.OnClickListener() {
            // Needs the host activity to be MainActivity, since the cast would fail otherwise.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).goToStoreView();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreate because it needs the activity; setup starts the
        // product query chain that leads to the first fetch.
        playStoreUtility = new PlayStoreUtility(getActivity(), this);
        playStoreUtility.startSetup();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from store flows are passed on to the helper.
        playStoreUtility.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null category is saved, so onCreate leaves the field as it is when none was
        // set.
        if (category != null) {
            outState.putSerializable(SavedStateCategoryKey, category);
        }
    }

    /**
     * Hides the list and the empty text and shows the progress bar; exercisesFetched reverses this
     * when the task delivers.
     */
    private void fetchExercisesSortedBy(ExerciseFetcherAsyncTask.SortColumn sortColumn) {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noExercisesText.setVisibility(View.GONE);
        // The task reports back to this fragment through exercisesFetched.
        new ExerciseFetcherAsyncTask(getActivity(), this, category.getId(), sortColumn).execute("");
    }

    private void markSegmentButtonAsSelected(int index) {
        // Index 0 falls back to the default look, which is the left button selected; an index
        // other than 0, 1 or 2 changes nothing.
        switch (index) {
            case 0:
                restoreSegmentButtonsToDefault();
                break;
            case 1:
                setLayoutBackground(leftSegmentButton, getResources().getDrawable(R.drawable.left_segment_button_default));
                leftSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_default));
                setLayoutBackground(centerSegmentButton, getResources().getDrawable(R.drawable.center_segment_button_selected));
                centerSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_selected));
                setLayoutBackground(rightSegmentButton, getResources().getDrawable(R.drawable.right_segment_button_default));
                rightSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_default));
                break;
            case 2:
                setLayoutBackground(leftSegmentButton, getResources().getDrawable(R.drawable.left_segment_button_default));
                leftSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_default));
                setLayoutBackground(centerSegmentButton, getResources().getDrawable(R.drawable.center_segment_button_default));
                centerSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_default));
                setLayoutBackground(rightSegmentButton, getResources().getDrawable(R.drawable.right_segment_button_selected));
                rightSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_selected));
                break;
        }
    }

    /**
     * The default state has the left (difficulty) button selected, matching the sort used by the
     * first automatic fetch.
     */
    private void restoreSegmentButtonsToDefault() {
        setLayoutBackground(leftSegmentButton, getResources().getDrawable(R.drawable.left_segment_button_selected));
        leftSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_selected));
        setLayoutBackground(centerSegmentButton, getResources().getDrawable(R.drawable.center_segment_button_default));
        centerSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_default));
        setLayoutBackground(rightSegmentButton, getResources().getDrawable(R.drawable.right_segment_button_default));
        rightSegmentText.setTextColor(getResources().getColor(R.color.segment_button_text_default));
    }

    private void setLayoutBackground(RelativeLayout layout, Drawable drawable) {
        // setBackground exists only from API 16 (Jelly Bean) on, so older devices use the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(drawable);
        } else {
            layout.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void exercisesFetched(List<ExerciseViewModel> exercises) {
        this.exercises = exercises;

        // Video exercises get an action button in their row; all others show the number of
        // players.
        for (ExerciseViewModel model : exercises) {
            if (model.getExerciseDataModel().getImageOrVideoId().contains(".mp4")) {
                model.setAdditionalInfo(ExerciseViewModel.AdditionalInfo.ActionButton);
            } else {
                model.setAdditionalInfo(ExerciseViewModel.AdditionalInfo.NumberOfPlayers);
            }
        }

        // The result is dropped when the fragment is detached from its activity, unless it is the
        // refresh that follows a purchase.
        if ((dataRefreshAfterPurchase || isAdded()) && getActivity() != null) {
            if (exercises != null && exercises.size() > 0) {
                // The fragment is passed as the adapter callback, so row action buttons lead to
                // listItemActionButtonPressed.
                listView.setAdapter(new ExerciseListAdapter(getActivity(), R.id.exercisesListView, exercises, this));

                progressBar.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                listView.startAnimation(animation);
                listView.setVisibility(View.VISIBLE);
            } else {
                // With an empty result the progress bar still goes away and the "no exercises"
                // text fades in instead.
                progressBar.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                noExercisesText.startAnimation(animation);
                noExercisesText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must be called before the fragment's first fetch, since fetching and tapping both read the
     * category.
     */
    public void setCategory(CategoryDataModel category) {
        this.category = category;
    }

    @Override
    public void listItemActionButtonPressed(int index) {
        // The index comes from the adapter and points into the same list that exercisesFetched
        // stored.
        ExerciseDataModel exercise = exercises.get(index).getExerciseDataModel();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog still shown under the same tag is removed in the same transaction, so only
        // one action dialog is on screen.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("ActionDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, Back closes the dialog.
        ft.addToBackStack(null);

        actionDialog = new ActionDialogFragment();
        actionDialog.setCallback(this);
        actionDialog.setAvailableActions(new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.ADD_TO_FAVORITES, ActionDialogModel.ActionType.ADD_TO_PROGRAM});
        actionDialog.setExercise(exercise);
        actionDialog.show(ft, "ActionDialogFragment");
    }

    @Override
    public void addExerciseToDailyProgram(ExerciseDataModel exercise) {
        // The action dialog is dismissed first so the program dialog does not open on top of it.
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // As with the action dialog, an older add-to-program dialog is removed before the new one
        // is shown.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("AddToProgramDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AddToProgramDialogFragment addToProgramFragment = new AddToProgramDialogFragment();
        addToProgramFragment.setExercise(exercise);
        addToProgramFragment.show(ft, "AddToProgramDialogFragment");
    }

    @Override
    public void playStoreUtilitySetupSuccessfully() {
        // Query available products
        playStoreUtility.queryAvailableProducts();
    }

    /**
     * Second step of the chain: once available products are known, purchases are queried.
     */
    @Override
    public void availableProductsQueried() {
        playStoreUtility.queryPurchasedProducts();
    }

    @Override
    public void purchasedItemsQueried(List<PurchasableItemModel> availableItems) {
        // Last step of the chain; it runs again after each purchase, so the list and the SKUs here
        // stay in line with the store.
        purchaseableItems = availableItems;

        // Segments are reset to match the difficulty sort of the fetch below, whatever sort the
        // user chose before.
        restoreSegmentButtonsToDefault();
        // The store callback can come after the fragment has left its activity, and the task needs
        // a non-null activity.
        if (getActivity() != null) {
            new ExerciseFetcherAsyncTask(getActivity(), this, category.getId(), ExerciseFetcherAsyncTask.SortColumn.Difficulty).execute("");
        }
    }

    @Override
    public void purchaseFinished() {
        // The list is hidden while the whole product chain runs again; it ends in
        // purchasedItemsQueried, which fetches the exercises anew.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        hideBuyContainer();
        itemToBuy = null;
        // Lets exercisesFetched show the refreshed list even if the fragment is not added when the
        // result arrives.
        dataRefreshAfterPurchase = true;
        playStoreUtility.queryAvailableProducts();
    }

    private void hideBuyContainer() {
        // Both views fade out and are set to GONE only at the end of the fade, so they no longer
        // take touches once hidden.
        closeBuyHint.animate().alpha(0).setListener(new CloseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeBuyHint.setVisibility(View.GONE);
            }
        });
        buyPackageContainer.animate().alpha(0).setListener(new CloseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                buyPackageContainer.setVisibility(View.GONE);
            }
        });
    }
}
