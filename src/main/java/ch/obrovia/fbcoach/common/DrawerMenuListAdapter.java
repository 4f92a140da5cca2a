/*
 * Adapts drawer rows for a ListView with two view types, sections and items. Recycled views are
 * then handed only to rows of the same kind, so each row keeps the layout that matches its model.
 */
package ch.obrovia.fbcoach.common;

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
 * Section rows and item rows of the drawer menu; an item shows its icon where it has one.
 */
public class DrawerMenuListAdapter extends ArrayAdapter<DrawerMenuItemModel> {

    public DrawerMenuListAdapter(Context context, int resource, List<DrawerMenuItemModel> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a section and 1 an item; both stay below the count of 2.
        return getItem(position).isSubtitle() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuItemModel item = getItem(position);
        if (convertView == null) {
            // Inflates only when no view is recycled; the view type guarantees a recycled view
            // already has this layout.
            int layout = item.isSubtitle() ? R.layout.list_row_drawer_section : R.layout.list_row_drawer_item;
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drawerItemText)).setText(item.getText());
        if (!item.isSubtitle()) {
            ImageView icon = (ImageView) convertView.findViewById(R.id.drawerItemIcon);
            // An id of 0 clears the icon, so a recycled row does not keep the previous item's
            // icon.
            if (item.getDrawableId() != 0)
                icon.setImageResource(item.getDrawableId());
            else
                icon.setImageDrawable(null);
        }
        return convertView;
    }
}
