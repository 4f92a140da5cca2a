/*
 * ArrayAdapter that renders each TrainingTipModel as one row showing only its title, reusing the
 * recycled row view when the ListView supplies one.
 */
package ch.obrovia.fbcoach.tips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;

import java.util.List;

public class TrainingTipsListAdapter extends ArrayAdapter<TrainingTipModel> {

    /**
     * Same list that is passed to the super constructor; getView reads it directly by position.
     */
    private List<TrainingTipModel> items;

    public TrainingTipsListAdapter(Context context, int textViewResourceId, List<TrainingTipModel> objects) {
        super(context, textViewResourceId, objects);

        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrainingTipModel model = items.get(position);

        // inflate a new row if there is no view to reuse
        if (convertView == null) {
            LayoutInflater  inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_training_tip, null);
        }

        // A null entry leaves a reused row still showing the previous tip's title.
        if(model != null){
            ((TextView) convertView.findViewById(R.id.tipText)).setText(model.getTitle());
        }

        return convertView;
    }
}
