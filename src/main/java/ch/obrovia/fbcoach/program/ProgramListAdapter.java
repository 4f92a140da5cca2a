/*
 * Fills a list with one row per program, showing the program's name. When the app is not the full
 * version and the device runs KitKat or later, the row also shows a share button that opens the
 * action dialog, offering PDF creation for that program.
 */
package ch.obrovia.fbcoach.program;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.AppInfoContainer;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogFragment;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;

import java.util.List;

public class ProgramListAdapter extends ArrayAdapter<ProgramEntryModel> {

    /**
     * Kept so that the share listener can look up the program by position when clicked.
     */
    private List<ProgramEntryModel> items;
    private FragmentActivity activity;

    public ProgramListAdapter(FragmentActivity activity, int textViewResourceId, List<ProgramEntryModel> items) {
        super(activity, textViewResourceId, items);
        this.items = items;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProgramEntryModel program = items.get(position);
        // A recycled row is reused as it is; a new row is inflated without a parent.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = vi.inflate(R.layout.list_row_program_item, null);
        }
        if (program != null) {
            TextView exerciseNameText = convertView.findViewById(R.id.programSetItemText);
            ImageView shareButton = convertView.findViewById(R.id.shareButton);
            exerciseNameText.setText(program.getName());

            if (!AppInfoContainer.isFullVersion() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                shareButton.setVisibility(View.VISIBLE);
                // The position goes in the view tag because the button is rebound whenever the row
                // is recycled; the listener reads the tag at click time instead of relying on a
                // captured value.
                shareButton.setTag(position);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int clickedPosition = (Integer)view.getTag();
                        // Guards against the list having shrunk since the row was bound.
                        if (clickedPosition < 0 || clickedPosition >= items.size()){
                            return;
                        }
                        ProgramEntryModel item = items.get(clickedPosition);
                        if (item == null || activity == null){
                            return;
                        }
                        // Same pattern as the overview screen: replace any open action dialog and
                        // add the transaction to the back stack so Back closes it.
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        Fragment prevActionDialog = activity.getSupportFragmentManager().findFragmentByTag("ActionDialogFragment");
                        if (prevActionDialog != null) {
                            ft.remove(prevActionDialog);
                        }
                        ft.addToBackStack(null);
                        ActionDialogFragment actionDialog = new ActionDialogFragment();
                        actionDialog.setAvailableActions(new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.CREATE_PDF});
                        actionDialog.setProgram(item);
                        actionDialog.show(ft, "ActionDialogFragment");
                    }
                });
            }else{
                // Hiding the button explicitly also covers a recycled row that showed it before.
                shareButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
