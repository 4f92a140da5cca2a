/*
 * Shows a progress bar until the billing chain has filled a list of store packets, one row per
 * offered item with its texts, price and a buy button. The fragment is the callback of its own
 * PlayStoreUtility and starts each step of the chain from the handler of the step before. So the
 * list only appears after setup, the product query and the purchase query have all succeeded. A
 * finished purchase sends the screen back to the progress bar and runs the product and purchase
 * queries again, so the new bought state is read from the store.
 */
package ch.obrovia.fbcoach.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;

import java.util.List;

/**
 * The store: the packets offered in the current language with name, content count, price and
 * bought state, a buy button each, and the way to the subscriptions.
 */
public class StoreContentFragment extends NavigationContentFragment implements IPlayStoreUtilityCallback {

    //**********************************************************************************************
    // Properties
    //**********************************************************************************************
    private ListView listView;
    /**
     * Visible while the chain runs; purchasedItemsQueried and purchaseFinished swap it with the
     * list.
     */
    private ProgressBar progressBar;
    /**
     * Created anew in each onViewCreated, so returning to this screen starts a fresh connection
     * and chain.
     */
    private PlayStoreUtility playStoreUtility;

    //**********************************************************************************************
    // Functions
    //**********************************************************************************************
    public StoreContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText.setText(getResources().getText(R.string.store));
        listView = (ListView) view.findViewById(R.id.storeListView);
        progressBar = (ProgressBar) view.findViewById(R.id.storeProgressBar);

        // Subscriptions have their own page; this list holds only the one-time products.
        view.findViewById(R.id.storeSubscriptionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFragment(new StoreSubscriptionFragment(), getString(R.string.store_subscriptions), 1, false);
            }
        });

        // The chain setup, available products, purchased products ends in purchasedItemsQueried,
        // which fills the list.
        playStoreUtility = new PlayStoreUtility(getActivity(), this);
        playStoreUtility.startSetup();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned flag is ignored, so the base class always receives the result as well.
        playStoreUtility.handleActivityResult(requestCode, resultCode, data);
        super.handleActivityResult(requestCode, resultCode, data);
    }

    //**********************************************************************************************
    // IPlayStoreUtilityCallback implementation
    //**********************************************************************************************
    @Override
    public void playStoreUtilitySetupSuccessfully() {
        // Each handler here only starts the next step; a failed step logs and calls nothing, so
        // the progress bar stays.
        playStoreUtility.queryAvailableProducts();
    }

    @Override
    public void availableProductsQueried() {
        playStoreUtility.queryPurchasedProducts();
    }

    @Override
    public void purchasedItemsQueried(List<PurchasableItemModel> queriedPurchases) {
        // Answers may arrive after the screen was left.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // A new adapter per answer replaces any earlier rows, for example those shown before a
        // purchase.
        listView.setAdapter(new StoreListAdapter(getActivity(), queriedPurchases));
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the products, so the bought state shows.
     */
    @Override
    public void purchaseFinished() {
        // The progress bar stays until the chain ends in purchasedItemsQueried again; setup is not
        // repeated, the client stays connected.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        playStoreUtility.queryAvailableProducts();
    }

    //**********************************************************************************************
    // List adapter
    //**********************************************************************************************
    private class StoreListAdapter extends ArrayAdapter<PurchasableItemModel> {

        StoreListAdapter(Context context, List<PurchasableItemModel> items) {
            super(context, R.layout.list_row_store_packet, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // convertView is a recycled row; a new one is inflated only when none is passed in, so
            // every field below is set again for this item.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_store_packet, parent, false);
            }
            // Final so the click listener buys the item of this position.
            final PurchasableItemModel item = getItem(position);

            ((TextView) row.findViewById(R.id.storePacketName)).setText(item.getName());
            ((TextView) row.findViewById(R.id.storePacketDescription)).setText(item.getDescription());
            TextView contentCountText = (TextView) row.findViewById(R.id.storePacketContentCount);
            // The upgrade holds no exercises of its own (count 0).
            if (item.getContentCount() > 0) {
                contentCountText.setText(getContext().getString(R.string.store_contentCount, item.getContentCount()));
                contentCountText.setVisibility(View.VISIBLE);
            } else {
                contentCountText.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.storePacketPrice)).setText(item.getPrice());

            Button buyButton = (Button) row.findViewById(R.id.storePacketBuyButton);
            // A bought item gets a disabled button with no listener; clearing it matters because a
            // recycled row may still carry another item's listener.
            if (item.isHasBeenPurchased()) {
                buyButton.setText(R.string.store_purchased);
                buyButton.setEnabled(false);
                buyButton.setOnClickListener(null);
            } else {
                buyButton.setText(R.string.store_buy);
                buyButton.setEnabled(true);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outcome of the flow returns through onPurchasesUpdated to
                        // purchaseFinished, which reloads the list.
                        playStoreUtility.purchaseItem(getActivity(), item);
                    }
                });
            }
            return row;
        }
    }
}
