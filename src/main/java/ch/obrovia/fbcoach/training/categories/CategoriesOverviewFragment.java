/*
 * Shows one level of the category tree and, for users without a subscription, a dismissible banner
 * offering a purchasable package. After the view is built, it connects a BillingClient and queries
 * subscriptions: an active one marks the app as subscribed, while none tries to show the banner.
 * It then sets up PlayStoreUtility, whose callbacks here query available products, then purchased
 * ones, pick the item to offer and start a CategoryFetcherAsyncTask; that task's categoriesFetched
 * result fills the list. A finished purchase reruns the product query so that the list reloads.
 */
package ch.obrovia.fbcoach.training.categories;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.AppInfoContainer;
import ch.obrovia.fbcoach.common.MyAppContext;
import ch.obrovia.fbcoach.store.IPlayStoreUtilityCallback;
import ch.obrovia.fbcoach.store.PlayStoreUtility;
import ch.obrovia.fbcoach.store.PurchasableItemModel;
import ch.obrovia.fbcoach.training.NavigateableFragment;
import ch.obrovia.fbcoach.training.exercises.ExercisesOverviewFragment;
import ch.obrovia.fbcoach.util.CloseAnimatorListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CategoriesOverviewFragment extends NavigateableFragment
        implements ICategoryFetcherAsyncTaskCallback, ICategoryListAdapterCallback, IPlayStoreUtilityCallback {

    public static final boolean SHOW_LINKS_TO_STORE_IN_LIST = false;

    private ListView listView;
    private ProgressBar progressBar;
    private RelativeLayout buyPackageContainer;
    private TextView buyPackageTitle;
    private TextView buyPackageDescription;
    private TextView buyPackagePrize;
    private ImageView closeBuyHint;
    private RelativeLayout buyPackage;

    /**
     * Set by purchaseFinished and cleared in categoriesFetched. While true, the offer is not
     * re-chosen, and the list is redrawn even if isAdded() is false.
     */
    private boolean dataRefreshAfterPurchase;

    /**
     * Package shown in the buy banner and bought through the buy button; null means there is
     * nothing to offer, and it is reset to null after a purchase.
     */
    private PurchasableItemModel shownItemToBuy;

    private PlayStoreUtility playStoreUtility;

    private CategoryDataModel category;

    /**
     * Static, so once any instance hides the banner, no instance in the same process shows it
     * again.
     */
    private static boolean buyHintShown;

    BillingClient billingClient;

    private boolean fragmentStopped = false;

    /**
     * Latest list from CategoryFetcherAsyncTask; click positions index into it.
     */
    private List<CategoryViewModel> categories;

    public CategoriesOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar)view.findViewById(R.id.categoriesProgressbar);
        listView = (ListView)view.findViewById(R.id.categoriesListView);
        buyPackageContainer = (RelativeLayout)view.findViewById(R.id.buyPackageContainer);
        buyPackageTitle = (TextView)view.findViewById(R.id.buyPackageTitle);
        buyPackageDescription = (TextView)view.findViewById(R.id.buyPackageDescription);
        buyPackagePrize = (TextView)view.findViewById(R.id.buyPackagePrize);
        closeBuyHint = (ImageView)view.findViewById(R.id.closeBuyHint);
        buyPackage = (RelativeLayout)view.findViewById(R.id.buyPackage);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Regular rows with subcategories open a nested CategoriesOverviewFragment for
                // that category, other regular rows open its exercises, and special rows go to the
                // store. Each case needs a callback.
                if (callback != null) {
                    CategoryViewModel viewModel = categories.get(position);
                    if(viewModel.getItemType() == CategoryViewModel.CategoryItemType.RegularItem) {
                        if(viewModel.hasSubcategories()){
                            CategoriesOverviewFragment fragment = new CategoriesOverviewFragment();
                            fragment.setCategory(viewModel.getCategoryDataModel());
                            callback.navigateToFragment(fragment, viewModel.getCategoryDataModel().getTitle(), 1, false);
                        } else {
                            ExercisesOverviewFragment fragment = new ExercisesOverviewFragment();
                            fragment.setCategory(viewModel.getCategoryDataModel());
                            callback.navigateToFragment(fragment, viewModel.getCategoryDataModel().getTitle(), 1, false);
                        }
                    } else if (viewModel.getItemType() == CategoryViewModel.CategoryItemType.SpecialItem){
                        callback.goToStoreView();
                    }
                }
            }
        });

        // Purchase updates delivered to this listener are ignored; subscription state comes only
        // from queryPurchases in initiateBillingConnection.
        billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {

                }).build();
        initiateBillingConnection();


        closeBuyHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBuyContainer();
            }
        });

        buyPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playStoreUtility != null && shownItemToBuy != null) {
                    playStoreUtility.purchaseItem(getActivity(), shownItemToBuy);
                }
            }
        });
    }

    /**
     * Offers a retry dialog. If requireContext throws IllegalStateException because the fragment
     * is not attached, the retry action runs at once instead.
     */
    private void showError(Runnable retryAction) {
        try {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.failed_to_load_data)
                    .setPositiveButton(R.string.retry, (dialog, which) -> {
                        retryAction.run();
                    }).show();
        } catch (IllegalStateException e) {
            retryAction.run();
        }
    }

    private void initiateBillingConnection() {
        // Connect to the billing client and check the subscription status on the device:
        // without a subscription a package to buy is offered, otherwise all packages are
        // unlocked and the purchase is acknowledged if needed
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Both failure paths retry by opening the connection again through showError.
                    showError(CategoriesOverviewFragment.this::initiateBillingConnection);
                    return;
                }

                Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (queryPurchases.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showError(CategoriesOverviewFragment.this::initiateBillingConnection);
                    return;
                }
                List<Purchase> purchases = queryPurchases.getPurchasesList();
                // With no subscription the banner is tried, but showPackageToBuy shows it only if
                // an earlier purchasedItemsQueried has already chosen shownItemToBuy.
                if (purchases.isEmpty()) {
                    showPackageToBuy();
                } else {
                    unlockAllPackages();
                    // Only the first purchase in the list is checked and acknowledged, and the
                    // acknowledge result is ignored.
                    if (!purchases.get(0).isAcknowledged()) {
                        AcknowledgePurchaseParams.Builder acknowledgePurchaseBuilder = AcknowledgePurchaseParams.newBuilder();
                        acknowledgePurchaseBuilder.setPurchaseToken(purchases.get(0).getPurchaseToken());
                        billingClient.acknowledgePurchase(acknowledgePurchaseBuilder.build(), billingResult1 -> {

                        });
                    }
                }
                // PlayStoreUtility is created only after the subscription check and only while an
                // activity is present; handleActivityResult and the buy button depend on it.
                if (getActivity() != null) {
                    playStoreUtility = new PlayStoreUtility(getActivity(), CategoriesOverviewFragment.this);
                    playStoreUtility.startSetup();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Forwards to PlayStoreUtility, which must already have been created by the billing setup.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        playStoreUtility.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the list first so that clicks use it. The UI is then updated only when the fragment
     * is attached or refreshing after a purchase, and only while an activity exists.
     */
    @Override
    public void categoriesFetched(List<CategoryViewModel> categories){
        this.categories = categories;
        if((dataRefreshAfterPurchase || isAdded()) && getActivity() != null) {
            dataRefreshAfterPurchase = false;

            if(!AppInfoContainer.isFullVersion()) {
                SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.appPreferences), Context.MODE_PRIVATE);
                prefs.getBoolean(getActivity().getResources().getString(R.string.purchasedUpgradKey), false);
            }

            // A new adapter is built on each fetch; the progress bar is hidden and the list fades
            // in with fade_in.
            CategoryListAdapter adapter = new CategoryListAdapter(getActivity(), this, R.id.categoriesListView, categories);
            listView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            listView.startAnimation(animationFadeIn);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void unlockAllPackages() {
        if (getActivity() != null) {
            ((MyAppContext) getActivity().getApplication()).setSubscriptionActive(true);
        }
    }

    /**
     * Fills the banner and fades it in from alpha 0. The packet16 item gets the newTraining
     * prefix, and the description is the content count followed by a space and the exercises text,
     * for example 12 and then that text.
     */
    private void showPackageToBuy(){
        if(shownItemToBuy != null && !buyHintShown && getActivity() != null) {
            String title = "";
            if(shownItemToBuy.getSku().equals("packet16")){
                title = getString(R.string.newTraining) + " ";
            }
            title += shownItemToBuy.getName();
            buyPackageTitle.setText(title);
            buyPackageDescription.setText(shownItemToBuy.getContentCount() + " " + getString(R.string.newTrainingsPackageExcercises));
            buyPackagePrize.setText(shownItemToBuy.getPrice());
            buyPackageContainer.setAlpha(0f);
            closeBuyHint.setAlpha(0f);
            buyPackageContainer.setVisibility(View.VISIBLE);
            closeBuyHint.setVisibility(View.VISIBLE);
            buyPackageContainer.animate().alpha(1f);
            closeBuyHint.animate().alpha(1f);
        }
    }

    public void setCategory(CategoryDataModel category){
        this.category = category;
    }

    @Override
    public void goToStoreView() {
        // delegate call
        if (callback != null) {
            callback.goToStoreView();
        }
    }

    /**
     * Each PlayStoreUtility callback here starts the next step: available products first, then
     * purchased products.
     */
    @Override
    public void playStoreUtilitySetupSuccessfully() {
        playStoreUtility.queryAvailableProducts();
    }

    @Override
    public void availableProductsQueried() {
        playStoreUtility.queryPurchasedProducts();
    }

    /**
     * Picks the offer unless refreshing after a purchase; an unbought packet16 always wins,
     * otherwise a random unbought item is chosen. Example: packet16 bought while A and B are not
     * gives A or B with equal chance, and everything bought leaves shownItemToBuy unchanged.
     */
    @Override
    public void purchasedItemsQueried(List<PurchasableItemModel> availableItems) {
        if(!dataRefreshAfterPurchase) {
            List<PurchasableItemModel> itemsToBuy = new ArrayList<>();
            PurchasableItemModel specialItem = null;
            for(PurchasableItemModel model : availableItems){
                if(model.getSku().equals("packet16")){
                    specialItem = model;
                }
                if(!model.isHasBeenPurchased()){
                    itemsToBuy.add(model);
                }
            }
            if(specialItem != null && !specialItem.isHasBeenPurchased()) {
                shownItemToBuy = specialItem;
            } else if(itemsToBuy.size() > 0){
                Random randomGenerator = new Random();
                int randomIndex = randomGenerator.nextInt(itemsToBuy.size());
                shownItemToBuy = itemsToBuy.get(randomIndex);
            }
        }

        if (getActivity() == null) {
            return;
        }

        // Without a category this is the top level, fetched with id 0.
        if (category != null) {
            new CategoryFetcherAsyncTask(getActivity(), this, category.getId()).execute("");
        } else {
            new CategoryFetcherAsyncTask(getActivity(), this, 0).execute("");
        }
    }

    /**
     * Hides the list behind the progress bar, drops the offer and re-queries available products.
     * Because dataRefreshAfterPurchase is set, purchasedItemsQueried keeps shownItemToBuy null,
     * and categoriesFetched redraws the list even if the fragment is not added.
     */
    @Override
    public void purchaseFinished() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        hideBuyContainer();
        shownItemToBuy = null;
        dataRefreshAfterPurchase = true;
        playStoreUtility.queryAvailableProducts();
    }

    /**
     * Marks the banner as dismissed for the whole process, fades both views out, and sets each
     * view GONE when its fade ends.
     */
    private void hideBuyContainer(){
        buyHintShown = true;
        closeBuyHint.animate().alpha(0f).setListener(new CloseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeBuyHint.setVisibility(View.GONE);
            }
        });
        buyPackageContainer.animate().alpha(0f).setListener(new CloseAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                buyPackageContainer.setVisibility(View.GONE);
            }
        });
    }
}
