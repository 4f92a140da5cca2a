package ch.obrovia.fbcoach.common.actionDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.program.ProgramEntryModel;

import java.util.List;

/**
 * One row per stored program, showing its name. The list is kept by reference, so entries added
 * to it appear after notifyDataSetChanged.
 */
public class ActionDialogProgramListAdapter extends ArrayAdapter<ProgramEntryModel> {

    private List<ProgramEntryModel> items;

    public ActionDialogProgramListAdapter(Context context, int textViewResourceId, List<ProgramEntryModel> objects) {
        super(context, textViewResourceId, objects);

        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProgramEntryModel model = items.get(position);

        // inflate a new row if there is no view to reuse
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_action_program_item, null);
        }

        if (model != null) {
            ((TextView) convertView.findViewById(R.id.programNameText)).setText(model.getName());
        }

        return convertView;
    }
}
