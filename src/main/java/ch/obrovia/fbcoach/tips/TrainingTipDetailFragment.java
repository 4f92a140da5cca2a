package ch.obrovia.fbcoach.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.training.NavigateableFragment;

/**
 * Shows the content of one training tip. The tip's title is shown in the title bar by the
 * navigation callback, so only the content is shown here.
 */
public class TrainingTipDetailFragment extends NavigateableFragment {

    private static final String SavedStateTipKey = "trainingTip";

    private TrainingTipModel trainingTip;

    public TrainingTipDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the tip comes from saved state. On a first start it is supplied
        // through setTrainingTip.
        if (savedInstanceState != null) {
            trainingTip = (TrainingTipModel) savedInstanceState.getSerializable(SavedStateTipKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_tip_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView contentText = (TextView) view.findViewById(R.id.tipContentText);
        contentText.setText(trainingTip.getContent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SavedStateTipKey, trainingTip);
    }

    public void setTrainingTip(TrainingTipModel trainingTip) {
        this.trainingTip = trainingTip;
    }
}
