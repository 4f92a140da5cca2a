/*
 * ArrayAdapter that draws each CategoryViewModel as either a store-link row or a regular row with
 * exercise count and title, colouring rows marked subscription-only. Both row variants live in one
 * inflated layout, and getView makes just one of them visible.
 */
package ch.obrovia.fbcoach.training.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<CategoryViewModel> {

    /**
     * Receives goToStoreView from the plus icon in regular rows.
     */
    private ICategoryListAdapterCallback callback;
    private List<CategoryViewModel> items;

    public CategoryListAdapter(Context context, ICategoryListAdapterCallback callback, int textViewResourceId, List<CategoryViewModel> objects) {
        super(context, textViewResourceId, objects);

        this.callback = callback;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryViewModel model = items.get(position);

        // inflate a new row if there is no view to reuse
        if (convertView == null) {
            LayoutInflater  inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_category_item, null);
        }

        // A null model returns the row unchanged, including any recycled content.
        if(model != null){
            RelativeLayout categoryMoreItem = (RelativeLayout)convertView.findViewById(R.id.categoryMoreItem);
            RelativeLayout categoryRegularItem = (RelativeLayout)convertView.findViewById(R.id.categoryRegularItem);

            // Rows are recycled, so both variants are hidden before the matching one is shown; an
            // item type of neither kind leaves both hidden.
            categoryMoreItem.setVisibility(View.GONE);
            categoryRegularItem.setVisibility(View.GONE);

            if(model.getItemType() == CategoryViewModel.CategoryItemType.SpecialItem){
                categoryMoreItem.setVisibility(View.VISIBLE);
            } else if(model.getItemType() == CategoryViewModel.CategoryItemType.RegularItem){
                categoryRegularItem.setVisibility(View.VISIBLE);
                TextView counterText = (TextView)convertView.findViewById(R.id.categoryCounterText);
                TextView titleText = (TextView)convertView.findViewById(R.id.categoryTitleText);
                // The plus icon always gets a click listener but is set INVISIBLE here, which
                // keeps its space in the row.
                TextView plusIcon = (TextView)convertView.findViewById(R.id.plusIcon);
                // Converted with String.valueOf because setText with an int would be read as a
                // resource id.
                counterText.setText(String.valueOf(model.getNumberOfExercises()));
                titleText.setText(model.getCategoryDataModel().getTitle());
                plusIcon.setVisibility(View.INVISIBLE);
                plusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.goToStoreView();
                        }
                    }
                });
            }

            // The background is set in both branches so a recycled row never keeps the previous
            // item's colour: subscriptionOnly 1 gives the special colour, any other value white.
            // Text colours follow the same test.
            if(model.getSubscriptionOnly().intValue() == 1){
                categoryRegularItem.setBackgroundResource(R.color.color_special_background);
            } else {
                categoryRegularItem.setBackgroundResource(android.R.color.white);
            }
            // Light text on the green of subscription-only rows, the dark default on white ones.
            int textColor = convertView.getResources().getColor(model.getSubscriptionOnly().intValue() == 1 ? R.color.white : R.color.drawer_item_default);
            ((TextView)convertView.findViewById(R.id.categoryTitleText)).setTextColor(textColor);
            ((TextView)convertView.findViewById(R.id.categoryCounterText)).setTextColor(textColor);
        }

        return convertView;
    }


}
