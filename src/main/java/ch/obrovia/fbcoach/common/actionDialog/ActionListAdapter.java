/*
 * Binds each ActionDialogModel to a row of list_row_action_item, setting its title text and icon
 * resource. Rows are read from the list held at construction, and a view the list offers for reuse
 * is filled again.
 */
package ch.obrovia.fbcoach.common.actionDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;

import java.util.List;

/**
 * One row per action, showing its icon and title.
 */
public class ActionListAdapter extends ArrayAdapter<ActionDialogModel> {

    private List<ActionDialogModel> items;

    public ActionListAdapter(Context context, int textViewResourceId, List<ActionDialogModel> objects) {
        super(context, textViewResourceId, objects);

        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ActionDialogModel model = items.get(position);

        // inflate a new row if there is no view to reuse
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout parameters of the row layout are
            // not applied.
            convertView = inflater.inflate(R.layout.list_row_action_item, null);
        }

        // A null entry leaves the row as inflated or recycled, so a reused row keeps what it
        // showed before.
        if (model != null) {
            ((TextView) convertView.findViewById(R.id.actionTitleText)).setText(model.getTitle());
            ((ImageView) convertView.findViewById(R.id.actionIcon)).setImageResource(model.getIcon());
        }

        return convertView;
    }
}
