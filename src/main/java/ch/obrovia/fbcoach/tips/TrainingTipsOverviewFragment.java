/*
 * Lists eleven fixed training tips built from string resources and, on a tap, opens a
 * TrainingTipDetailFragment for that tip through the navigation callback. onViewCreated finds the
 * ListView, loadTips fills the tips list and attaches the adapter, and the click listener then
 * maps a row position back into that same list.
 */
package ch.obrovia.fbcoach.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.training.NavigateableFragment;

import java.util.ArrayList;
import java.util.List;

public class TrainingTipsOverviewFragment extends NavigateableFragment {

    private ListView listView;

    /**
     * Filled by loadTips in display order. Row positions index straight into it, so the adapter
     * and the click handler must both use this one list.
     */
    private List<TrainingTipModel> tips;

    public TrainingTipsOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_tips_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listView);

        // Must run after listView is found and before any click can arrive, since both the adapter
        // and the click handler read tips.
        loadTips();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    TrainingTipModel model = tips.get(position);
                    TrainingTipDetailFragment fragment = new TrainingTipDetailFragment();
                    fragment.setTrainingTip(model);
                    // Navigation happens only when a callback was set. The detail fragment
                    // receives the model before it is shown, and the tip's title becomes the
                    // screen title.
                    callback.navigateToFragment(fragment, model.getTitle(), 1, false);
                }
            }
        });
    }

    /**
     * Builds a fresh list on each call, so a recreated view does not duplicate entries. Tips 1 to
     * 11 are added in order, each from its paired title and content resource, so row 0 shows tip 1
     * and row 10 shows tip 11.
     */
    private void loadTips(){
        tips = new ArrayList<TrainingTipModel>();
        TrainingTipModel tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip1Title));
        tip.setContent(getResources().getString(R.string.tip1Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip2Title));
        tip.setContent(getResources().getString(R.string.tip2Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip3Title));
        tip.setContent(getResources().getString(R.string.tip3Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip4Title));
        tip.setContent(getResources().getString(R.string.tip4Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip5Title));
        tip.setContent(getResources().getString(R.string.tip5Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip6Title));
        tip.setContent(getResources().getString(R.string.tip6Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip7Title));
        tip.setContent(getResources().getString(R.string.tip7Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip8Title));
        tip.setContent(getResources().getString(R.string.tip8Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip9Title));
        tip.setContent(getResources().getString(R.string.tip9Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip10Title));
        tip.setContent(getResources().getString(R.string.tip10Content));
        tips.add(tip);

        tip = new TrainingTipModel();
        tip.setTitle(getResources().getString(R.string.tip11Title));
        tip.setContent(getResources().getString(R.string.tip11Content));
        tips.add(tip);

        // The id passed here only reaches ArrayAdapter; the overridden getView inflates
        // list_row_training_tip itself.
        TrainingTipsListAdapter adapter = new TrainingTipsListAdapter(getActivity(), R.id.listView, tips);
        listView.setAdapter(adapter);
    }
}
