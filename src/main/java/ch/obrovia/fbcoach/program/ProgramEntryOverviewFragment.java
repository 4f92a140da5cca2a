/*
 * Shows the exercises of one selected program entry as a list the user can reorder, lets the user
 * add custom exercises and delete one with a single-step undo, and opens an exercise's detail
 * screen or video. setProgram and setSelectedProgramEntry must be called before the view is
 * created, because onViewCreated reads selectedProgramEntry straight away. After each change to
 * the selected entry's exercise list, the whole program list is passed to
 * ProgramStorageAdapter.writePrograms, so changes are stored only if the selected entry belongs to
 * that list. When the view is created, a billing connection queries purchases and enables or
 * disables packet exercises. On success it hides the loading overlay, and on any failure it offers
 * a retry dialog.
 */
package ch.obrovia.fbcoach.program;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.VideoActivity;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogFragment;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;
import ch.obrovia.fbcoach.common.actionDialog.ICreatePdfCallback;
import ch.obrovia.fbcoach.training.NavigateableFragment;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModelPacket;
import ch.obrovia.fbcoach.training.exercises.ExerciseDetailFragment;
import ch.obrovia.fbcoach.training.exercises.ExerciseViewModel;
import ch.obrovia.fbcoach.training.exercises.IExerciseListAdapterCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives exercises created in AddProgramExerciseFragment, list callbacks from
 * ProgramEntryListAdapter, and the PDF-start notice from the action dialog.
 */
public class ProgramEntryOverviewFragment extends NavigateableFragment implements IAddProgramExerciseFragmentCallback, IExerciseListAdapterCallback, ICreatePdfCallback {

    private TextView noEntriesText;
    private RecyclerView recylcerView;
    private Button addEntryButton;
    private RelativeLayout loadingOverlay;

    /**
     * Short clicks open an exercise and long clicks delete it at once; the undo button can restore
     * it.
     */
    private ProgramEntryListAdapter.OnItemClickListener onClickListener = new ProgramEntryListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ExerciseViewModel obj) {
            // A packet exercise that billing has not enabled ignores clicks entirely.
            if (obj.getExerciseDataModel() instanceof ExerciseDataModelPacket){
                ExerciseDataModelPacket tmpPacketModel = (ExerciseDataModelPacket)obj.getExerciseDataModel();
                if (!tmpPacketModel.isEnabled()){
                    return;
                }
            }
            // Every navigation goes through the inherited callback, including the video launch
            // below, so with no callback set a click does nothing.
            if (callback != null) {
                if (obj.getExerciseDataModel().getExerciseType() == ExerciseDataModel.ExerciseType.Custom) {
                    CustomExerciseDetailFragment detailFragment = new CustomExerciseDetailFragment();
                    detailFragment.setExercise(obj.getExerciseDataModel());
                    detailFragment.setAvailableActions(new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.SEND_BY_MAIL, ActionDialogModel.ActionType.ADD_TO_FAVORITES});
                    callback.navigateToFragment(detailFragment, obj.getExerciseDataModel().getName(), 4, true);
                }else{
                    // A video exercise with no text content skips the detail screen and plays
                    // directly in VideoActivity, which receives the data model as the "exercise"
                    // extra.
                    if (obj.getExerciseDataModel().getImageOrVideoId().contains(".mp4") && obj.getExerciseDataModel().getContent().isEmpty()){
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        intent.putExtra("exercise", obj.getExerciseDataModel());
                        getActivity().startActivity(intent);
                    }else {
                        ExerciseDetailFragment detailFragment = new ExerciseDetailFragment();
                        detailFragment.setExercise(obj.getExerciseDataModel());
                        detailFragment.setAvailableActions(new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.SEND_BY_MAIL, ActionDialogModel.ActionType.ADD_TO_FAVORITES});
                        callback.navigateToFragment(detailFragment, obj.getExerciseDataModel().getName(), 4, true);
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int pos) {
            deleteItemAtIndex(pos);
        }
    };

    /**
     * Only the most recent deletion is kept, so a second delete replaces the first and the first
     * can no longer be undone; undoDelete resets the index to -1.
     */
    private ExerciseViewModel deletedItem;
    private int indexOfDeletedItem;
    private Button undoButton;

    /**
     * The full list of programs, written to storage as a whole after every edit; it is set from
     * outside before the view exists.
     */
    private List<ProgramEntryModel> program;
    private ProgramStorageAdapter storageAdapter;
    /**
     * The entry whose exercise list is displayed; the list adapter is built from this list, and
     * the fragment edits it directly and then notifies the adapter.
     */
    private ProgramEntryModel selectedProgramEntry;
    private ProgramEntryListAdapter recycleAdapter;

    private ActionDialogFragment actionDialog;

    private ItemTouchHelper touchHelper;
    /**
     * Long-press drag is off because a long press deletes instead, so a drag starts only when
     * startDrag is called on touchHelper, which is handed to the list adapter. Items can only be
     * dragged vertically and swiping is disabled.
     */
    private ItemTouchHelper.Callback mDragDropHandler = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {

            int fromPos = source.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            // Adjacent swaps shift the dragged item one slot at a time. For example, moving from 1
            // to 3 swaps (1,2) and then (2,3): the item ends at 3 and the items that were at 2 and
            // 3 each move up one place.
            if (fromPos < toPos){
                for (int i = fromPos; i < toPos; i ++){
                    Collections.swap(selectedProgramEntry.getProgramExercises(), i, i + 1);
                }
            }else{
                for (int i = fromPos; i > toPos; i --){
                    Collections.swap(selectedProgramEntry.getProgramExercises(), i, i - 1);
                }
            }

            // move item in `fromPos` to `toPos` in adapter
            recycleAdapter.notifyItemMoved(fromPos, toPos); // let the adapter know of the move
            // onMove can fire several times during one drag, and every call writes the whole
            // program list to storage.
            storageAdapter.writePrograms(program);
            return true; // true if moved, false otherwise
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    private BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_entry_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noEntriesText = view.findViewById(R.id.noEntriesText);

        recylcerView = view.findViewById(R.id.programRecyclerView);
        addEntryButton = view.findViewById(R.id.addEntryButton);
        undoButton = view.findViewById(R.id.undoButton);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        storageAdapter = new ProgramStorageAdapter(getActivity(), null);
        // Video exercises (an id containing ".mp4") show no extra info, and all others show the
        // number of players. Entries with no data model or no id keep whatever they already had.
        for(ExerciseViewModel pevm : selectedProgramEntry.getProgramExercises()){
            if (pevm.getExerciseDataModel() == null || pevm.getExerciseDataModel().getImageOrVideoId() == null){
                continue;
            }
            if (pevm.getExerciseDataModel().getImageOrVideoId().contains(".mp4")){
                pevm.setAdditionalInfo(ExerciseViewModel.AdditionalInfo.None);
            }else{
                pevm.setAdditionalInfo(ExerciseViewModel.AdditionalInfo.NumberOfPlayers);
            }
        }


        touchHelper = new ItemTouchHelper(mDragDropHandler);
        touchHelper.attachToRecyclerView(recylcerView);
        recylcerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recylcerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the touch helper and this fragment as its list callback, so rows
        // can start drags and report action-button presses.
        recycleAdapter = new ProgramEntryListAdapter(getActivity(), touchHelper, selectedProgramEntry.getProgramExercises(), this, onClickListener);
        recylcerView.setAdapter(recycleAdapter);

        // An empty program shows the placeholder text in place of the list; addProgramExercise and
        // undoDelete switch back.
        if (selectedProgramEntry.getProgramExercises().size() == 0) {
            recylcerView.setVisibility(View.GONE);
            noEntriesText.setVisibility(View.VISIBLE);
        }

        billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                })
                .build();

        // The overlay swallows clicks so the list underneath cannot be used while billing or PDF
        // work is in progress.
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //consume click
            }
        });


        addEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAddEntryDialog();
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoDelete();
            }
        });

        // This runs last because its callbacks touch recycleAdapter and loadingOverlay, which must
        // already be set up.
        initiateBillingConnection();
    }

    /**
     * Opens the action dialog offering only PDF creation for the selected entry. Any dialog still
     * shown under the same tag is removed in the same transaction, and the transaction goes on the
     * back stack so Back dismisses it.
     */
    @Override
    public void actionButtonPressed() {
        super.actionButtonPressed();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prevActionDialog = getActivity().getSupportFragmentManager().findFragmentByTag("ActionDialogFragment");
        if (prevActionDialog != null) {
            ft.remove(prevActionDialog);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        actionDialog = new ActionDialogFragment();
        actionDialog.setAvailableActions(new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.CREATE_PDF});
        actionDialog.setProgram(selectedProgramEntry);
        actionDialog.show(ft, "ActionDialogFragment");
    }

    /**
     * Puts the deleted exercise back at its old position. For example, deleting index 2 of
     * [A,B,C,D] leaves [A,B,D], and undo reinserts C at 2. The undo state is then cleared and the
     * program is written even when nothing was restored.
     */
    private void undoDelete(){
        if (indexOfDeletedItem >= 0 && deletedItem != null) {
            selectedProgramEntry.getProgramExercises().add(indexOfDeletedItem, deletedItem);
            recycleAdapter.notifyDataSetChanged();
        }

        indexOfDeletedItem = -1;
        deletedItem = null;
        storageAdapter.writePrograms(program);
        undoButton.setVisibility(View.GONE);

        // Brings the list back if the restore made it non-empty again.
        if (selectedProgramEntry.getProgramExercises().size() > 0){
            recylcerView.setVisibility(View.VISIBLE);
            noEntriesText.setVisibility(View.GONE);
        }
    }

    /**
     * Remembers the item and its position for undoDelete before removing it, then persists the
     * change and shows the undo button; the empty-state text replaces the list when the last item
     * goes.
     */
    private void deleteItemAtIndex(int pos){
        indexOfDeletedItem = pos;
        deletedItem = selectedProgramEntry.getProgramExercises().get(indexOfDeletedItem);
        selectedProgramEntry.getProgramExercises().remove(indexOfDeletedItem);
        recycleAdapter.notifyDataSetChanged();
        storageAdapter.writePrograms(program);
        undoButton.setVisibility(View.VISIBLE);

        if (selectedProgramEntry.getProgramExercises().size() == 0) {
            recylcerView.setVisibility(View.GONE);
            noEntriesText.setVisibility(View.VISIBLE);
        }
        Toast.makeText(getActivity(), getResources().getString(R.string.itemDeletedMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the add-exercise dialog with this fragment as its callback; the new exercise arrives
     * through addProgramExercise.
     */
    private void displayAddEntryDialog(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prevActionDialog = getActivity().getSupportFragmentManager().findFragmentByTag("AddProgramExerciseFragment");
        if (prevActionDialog != null) {
            ft.remove(prevActionDialog);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        AddProgramExerciseFragment addProgramExerciseFragment = new AddProgramExerciseFragment();
        addProgramExerciseFragment.setCallback(this);
        addProgramExerciseFragment.show(ft, "AddProgramExerciseFragment");
    }

    public void setProgram(List<ProgramEntryModel> program) {
        this.program = program;
    }

    public void setSelectedProgramEntry(ProgramEntryModel selectedProgramEntry) {
        this.selectedProgramEntry = selectedProgramEntry;
    }

    /**
     * A successful setup first checks subscriptions, and any active subscription enables every
     * packet exercise. With no subscription, each packet is enabled only if an in-app purchase has
     * the SKU "packet" followed by its packet id, so a packet with id 7 needs "packet7", and all
     * other packets are disabled. Every failed step shows the error dialog, whose retry calls this
     * method again.
     */
    private void initiateBillingConnection() {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        showError(ProgramEntryOverviewFragment.this::initiateBillingConnection);
                        return;
                    }

                    List<Purchase> subscriptions = subsResult.getPurchasesList();
                    // Any subscription at all unlocks all packets; which subscription it is does
                    // not matter.
                    if (!subscriptions.isEmpty()) {
                        // user has a subscription
                        for(ExerciseViewModel item : selectedProgramEntry.getProgramExercises()){
                            if (item.getExerciseDataModel() instanceof ExerciseDataModelPacket) {
                                ExerciseDataModelPacket packet = (ExerciseDataModelPacket)item.getExerciseDataModel();;
                                packet.setEnabled(true);
                            }
                        }
                        recycleAdapter.notifyDataSetChanged();
                        loadingOverlay.setVisibility(View.GONE);
                        return;
                    }

                    Purchase.PurchasesResult inAppResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        showError(ProgramEntryOverviewFragment.this::initiateBillingConnection);
                        return;
                    }

                    List<Purchase> purchasedItems = inAppResult.getPurchasesList();
                    List<String> purchasedItemIds = new ArrayList<>();
                    for(Purchase item : purchasedItems) {
                        purchasedItemIds.add(item.getSku());
                    }

                    for(ExerciseViewModel item : selectedProgramEntry.getProgramExercises()){
                        if (item.getExerciseDataModel() instanceof ExerciseDataModelPacket) {
                            ExerciseDataModelPacket packet = (ExerciseDataModelPacket)item.getExerciseDataModel();
                            // setEnabled receives the match result, so a packet with no matching
                            // purchase is switched off here even if it was enabled before.
                            packet.setEnabled(purchasedItemIds.contains("packet" + packet.getPacketId()));
                        }
                    }
                    recycleAdapter.notifyDataSetChanged();
                    loadingOverlay.setVisibility(View.GONE);
                    return;
                }
                // Reached when the billing setup itself did not report OK.
                showError(ProgramEntryOverviewFragment.this::initiateBillingConnection);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection also offers a retry, which starts a brand-new connection
                // through this same method.
                showError(ProgramEntryOverviewFragment.this::initiateBillingConnection);
            }
        });
    }

    /**
     * The dialog offers only a retry button, which runs the given action when pressed.
     */
    private void showError(Runnable retryCallback) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.failed_to_load_data)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    retryCallback.run();
                })
                .show();
    }

    /**
     * The added exercise is marked Custom so clicking it opens CustomExerciseDetailFragment, and
     * it is appended at the end of the list. If the list was hidden as empty, it fades back in in
     * place of the placeholder, and then the program is persisted.
     */
    @Override
    public void addProgramExercise(ExerciseDataModel exerciseDataModel) {
        ExerciseViewModel exerciseViewModel = new ExerciseViewModel();
        exerciseDataModel.setExerciseType(ExerciseDataModel.ExerciseType.Custom);
        exerciseViewModel.setExerciseDataModel(exerciseDataModel);
        selectedProgramEntry.getProgramExercises().add(exerciseViewModel);
        recycleAdapter.notifyDataSetChanged();

        if (recylcerView.getVisibility() == View.GONE){
            noEntriesText.setVisibility(View.GONE);
            Animation fadeInAnimation= AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
            recylcerView.startAnimation(fadeInAnimation);
            recylcerView.setVisibility(View.VISIBLE);
        }
        storageAdapter.writePrograms(program);

    }

    /**
     * Called when PDF creation starts; the visible overlay blocks list clicks.
     */
    @Override
    public void createPdfCallback() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Row action buttons have no effect on this screen.
     */
    @Override
    public void listItemActionButtonPressed(int pos) {}
}
