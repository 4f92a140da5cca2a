/*
 * Hosts the app's single content frame and its slide-out drawer menu, showing one content fragment
 * at a time in that frame. onCreate adds the drawer menu fragment, then picks the first content
 * fragment from an optional start-screen extra and falls back to the training screen. Drawer taps,
 * the goTo callbacks, the back key, rotation and activity results are all routed through
 * currentContentFragment, which each navigation path replaces and gives this activity as its
 * callback. Store work runs as a chain in which startSetup leads to the query of available
 * products and that leads to the query of purchased products, each step started from the previous
 * step's callback.
 */
package ch.obrovia.fbcoach;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.common.AppInfoContainer;
import ch.obrovia.fbcoach.common.ContentFragment;
import ch.obrovia.fbcoach.common.DrawerMenuItemModel;
import ch.obrovia.fbcoach.common.FbCoachDrawerMenuFragment;
import ch.obrovia.fbcoach.common.IContentFragmentCallback;
import ch.obrovia.fbcoach.common.IDrawerMenuFragmentCallback;
import ch.obrovia.fbcoach.common.MyAppContext;
import ch.obrovia.fbcoach.common.SystemBarTintHelper;
import ch.obrovia.fbcoach.favorites.FavoritesContentFragment;
import ch.obrovia.fbcoach.feedback.FeedbackContentFragment;
import ch.obrovia.fbcoach.imprint.ImprintContentFragment;
import ch.obrovia.fbcoach.newsletter.NewsletterContentFragment;
import ch.obrovia.fbcoach.program.ProgramContentFragment;
import ch.obrovia.fbcoach.search.SearchContentFragment;
import ch.obrovia.fbcoach.settings.SettingsContentFragment;
import ch.obrovia.fbcoach.store.IPlayStoreUtilityCallback;
import ch.obrovia.fbcoach.store.PlayStoreUtility;
import ch.obrovia.fbcoach.store.PurchasableItemModel;
import ch.obrovia.fbcoach.store.StoreContentFragment;
import ch.obrovia.fbcoach.tips.TrainingTipsContentFragment;
import ch.obrovia.fbcoach.training.TrainingContentFragment;
import ch.obrovia.fbcoach.util.AppRater;
import ch.obrovia.fbcoach.util.GoogleDriveManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;

/**
 * Implements three callback interfaces, so the drawer menu, the content fragments and the store
 * helper all call back into this one activity.
 */
@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class MainActivity extends AppCompatActivity
        implements IDrawerMenuFragmentCallback, IContentFragmentCallback,
                                IPlayStoreUtilityCallback
{
    public  static final String DEFAULT_START_SKU = "packet16";
    private static final int    MAX_NUMBER_OF_GCM_REGISTRATION_ATTEMPTS = 3;

    //**********************************************************************************************
    // Properties
    //**********************************************************************************************
    private String          SENDER_ID = "YOUR_SENDER_ID";
    private MyAppContext    appContext;
    private DrawerLayout    mDrawerLayout;
    // The view the drawer slides in and out; every open, close and isDrawerOpen call passes this
    // container rather than a gravity.
    private RelativeLayout  drawerMenuContainer;
    // The IPlayStoreUtilityCallback methods at the end of this class drive its setup-then-query
    // sequence.
    private PlayStoreUtility    playStoreUtility;

    private FbCoachDrawerMenuFragment   drawerMenuFragment;
    // onBackPressed dereferences this without a null check, so it must already be set, which
    // onCreate does on every path before returning.
    private ContentFragment currentContentFragment;

    private Handler     gcmRetryHandler;
    private Runnable    gcmRetryRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    //**********************************************************************************************
    // Functions
    //**********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // hide the action bar
        getSupportActionBar().hide(); // Hide the Action Bar...
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Keeps the drawer layout from taking focus on touch.
        mDrawerLayout.setFocusableInTouchMode(false);

        drawerMenuContainer = (RelativeLayout)findViewById(R.id.drawerMenuContainer);
        // The menu and the first content screen are committed in two separate transactions, menu
        // first.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        drawerMenuFragment = new FbCoachDrawerMenuFragment();
        // Drawer taps come back to this activity through selectedDrawerItem.
        drawerMenuFragment.setCallback(this);
        fragmentTransaction.add(R.id.drawerMenuContainer, drawerMenuFragment);
        fragmentTransaction.commit();

        // create the default fragment
        FragmentTransaction fragmentTransactionContentView = getSupportFragmentManager().beginTransaction();

        // The key comes from extraKey_startScreen. Either store value opens the store, and the
        // newsletter, program and training values open their screens. A missing bundle, a missing
        // key or any other value falls through to training. For example, SplashScreenActivity
        // passes extraKey_storeScreen when its store flag is set, which selects the first branch.
        if(getIntent().getExtras() != null) {
            String startScreenKey = getIntent().getExtras().getString(getResources().getString(R.string.extraKey_startScreen));

            // The null check is repeated in each branch because startScreenKey is absent when the
            // bundle lacks the key.
            if (startScreenKey != null && (startScreenKey.equals(getResources().getString(R.string.extraKey_storeScreen)) ||
                    startScreenKey.equals(getResources().getString(R.string.extraKey_storeValue)))) {
                currentContentFragment = new StoreContentFragment();
            } else if (startScreenKey != null && startScreenKey.equals(getResources().getString(R.string.extraKey_newsletterValue))) {
                currentContentFragment = new NewsletterContentFragment();
            } else if (startScreenKey != null && startScreenKey.equals(getResources().getString(R.string.extraKey_programValue))) {
                currentContentFragment = new ProgramContentFragment();
            } else if (startScreenKey != null && startScreenKey.equals(getResources().getString(R.string.extraKey_trainingValue))) {
                currentContentFragment = new TrainingContentFragment();
            }
            else
                currentContentFragment = new TrainingContentFragment();
        }
        else
            currentContentFragment = new TrainingContentFragment();

        // Like every navigation path below, the callback is set before the fragment is committed.
        currentContentFragment.setCallback(this);
        fragmentTransactionContentView.add(R.id.content_frame, currentContentFragment);
        fragmentTransactionContentView.commit();
        // Portrait is requested here and again on each drawer navigation, which resets any other
        // orientation requested through setScreenOrientation while the previous screen was shown.
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The cast requires the application object to be a MyAppContext; otherwise onCreate throws
        // ClassCastException.
        appContext = (MyAppContext)getApplicationContext();

        playStoreUtility = new PlayStoreUtility(this, this);
        // The one-time language notice is queued before store setup starts.
        informUserAboutNewAvailableInAppProducts();

        // Without an active connection setup is not started, so the query chain that follows its
        // success callback does not run during this launch.
        if(isNetworkAvailable())
            playStoreUtility.startSetup();

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance() .init(config);

        // Update the tint for the systembar
        SystemBarTintHelper.getInstance().updateSystembarTint(this, getResources().getColor(R.color.segment_button_text_default));

        // When AppInfoContainer reports the full version, UpgradeActivity is started on top, and
        // this activity stays beneath it.
        if(AppInfoContainer.isFullVersion()) {
            Intent upgradeView = new Intent(this, UpgradeActivity.class);
            startActivity(upgradeView);
         }

        AppRater.checkAndStartRating(this);
    }

    //**********************************************************************************************

    public boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected;
        // getActiveNetworkInfo returns null when no network is active.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //**********************************************************************************************

    private void informUserAboutNewAvailableInAppProducts() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.appPreferences), MODE_PRIVATE);
        String prefKey = getResources().getString(R.string.showInAppInfoPrefKey);
        // Defaults to true, so a fresh install qualifies until a dialog has actually been shown.
        boolean showInAppInfo = sharedPreferences.getBoolean(prefKey, true);

        // Shown once, and only for Dutch or Spanish. The flag is cleared only after a dialog
        // appears, so a user who starts in English and later switches to Spanish still sees the
        // Spanish notice once.
        if(showInAppInfo) {
            boolean dialogDisplayed = false;
            if (Locale.getDefault().getLanguage().contains("nl")) {
                    displayDialog(getResources().getString(R.string.info),
                                  getResources().getString(R.string.dutch_newInAppProductPromptMessage));
                    dialogDisplayed = true;
            }
            else if (Locale.getDefault().getLanguage().contains("es")) {
                displayDialog(getResources().getString(R.string.info),
                              getResources().getString(R.string.spanish_newInAppProductPromptMessage));
                dialogDisplayed = true;
            }

            // commit writes synchronously, so the flag is stored before onCreate continues.
            if(dialogDisplayed)
                sharedPreferences.edit().putBoolean(getResources().getString(R.string.showInAppInfoPrefKey), false).commit();
        }
    }


    //**********************************************************************************************

    private void displayDialog(String title, String message)
    {
            // The OK listener is empty, so the button only dismisses the dialog.
            new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    //**********************************************************************************************

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key only opens the drawer, never closes it, and returning true consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            mDrawerLayout.openDrawer(drawerMenuContainer);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //**********************************************************************************************
    @Override
    public void selectedDrawerItem(DrawerMenuItemModel drawerMenuItemModel) {

        // Subtitle rows are headers and ignore taps.
        if(drawerMenuItemModel.isSubtitle())
            return;

        // Items are matched by their displayed text against string resources. A label matching
        // none of them leaves currentContentFragment unchanged, and that same fragment is
        // committed to the frame again.
        if(drawerMenuItemModel.getText().equals(getResources().getString(R.string.share)))
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareViaEmailText));
            // A second copy of the text under sms_body, for SMS apps that read that extra instead
            // of EXTRA_TEXT.
            intent.putExtra("sms_body", getResources().getString(R.string.shareViaEmailText));
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        }
        else if(drawerMenuItemModel.getText().equals(getResources().getString(R.string.more_offers))) {
            String googlePlayUrl = "https://www.sample-publisher.example/app/";

            // This branch and the share branch leave the drawer as it is and keep the current
            // screen.
            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse(googlePlayUrl));
            startActivity(googlePlayIntent);
        }
        else {

            // Only in-app screen switches close the drawer first.
            if (mDrawerLayout.isDrawerOpen(drawerMenuContainer))
                mDrawerLayout.closeDrawer(drawerMenuContainer);

            if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.training)))
                currentContentFragment = new TrainingContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.store)))
                currentContentFragment = new StoreContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.trainingTips)))
                currentContentFragment = new TrainingTipsContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.search)))
                currentContentFragment = new SearchContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.program)))
                currentContentFragment = new ProgramContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.feedback)))
                currentContentFragment = new FeedbackContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.imprint)))
                currentContentFragment = new ImprintContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.favorites)))
                currentContentFragment = new FavoritesContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.action_settings)))
                currentContentFragment = new SettingsContentFragment();
            else if (drawerMenuItemModel.getText().equals(getResources().getString(R.string.newsletter)))
                currentContentFragment = new NewsletterContentFragment();

            // pop the backstack, in case the currently active fragment has pushed something to the stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Requested before the new fragment is committed, so the new screen starts in
            // portrait.
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (currentContentFragment != null) {
                currentContentFragment.setCallback(this);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, currentContentFragment);
                fragmentTransaction.commit();
            }
        }
    }
    //**********************************************************************************************
    @Override
    public void onBackPressed()
    {
        // Order matters here. An open drawer is closed first, then the fragment may consume the
        // press, and only then is the exit confirmation shown.
        if(mDrawerLayout.isDrawerOpen(drawerMenuContainer))
            mDrawerLayout.closeDrawer(drawerMenuContainer);
        else if(currentContentFragment.fragmentHandlesBackButtonPress())
            currentContentFragment.handleBackButtonPress();
        else
            displayUserConfirmationDialog();
    }

    //**********************************************************************************************
    private void displayUserConfirmationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // One listener serves both buttons; only the positive button finishes the activity, and
        // "no" just dismisses.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                    finish();
                }
            }
        };

        builder.setMessage(getResources().getString(R.string.confirm_app_exit))
                .setPositiveButton(getResources().getString(R.string.yes), onClickListener)
                .setNegativeButton(getResources().getString(R.string.no), onClickListener).show();
    }
    //**********************************************************************************************
    @Override
    public void toggleDrawer() {
        if(mDrawerLayout.isDrawerOpen(drawerMenuContainer))
            mDrawerLayout.closeDrawer(drawerMenuContainer);
        else
            mDrawerLayout.openDrawer(drawerMenuContainer);
    }

    //**********************************************************************************************

    @Override
    public void goToTrainingView() {
        // Same steps as a drawer selection, except that no portrait request is made, so the
        // current orientation is kept.
        if(mDrawerLayout.isDrawerOpen(drawerMenuContainer))
            mDrawerLayout.closeDrawer(drawerMenuContainer);

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentContentFragment = new TrainingContentFragment();
        currentContentFragment.setCallback(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, currentContentFragment);
        fragmentTransaction.commit();
    }

    //**********************************************************************************************

    @Override
    public void goToStoreView() {

        // Mirrors goToTrainingView, with the store screen and the same kept orientation.
        if(mDrawerLayout.isDrawerOpen(drawerMenuContainer))
            mDrawerLayout.closeDrawer(drawerMenuContainer);

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentContentFragment = new StoreContentFragment();
        currentContentFragment.setCallback(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, currentContentFragment);
        fragmentTransaction.commit();
    }

    //**********************************************************************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity declares it handles, and
        // then passes the fragment ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
        super.onConfigurationChanged(newConfig);

        if(currentContentFragment != null)
            currentContentFragment.handleRotationToOrientation(newConfig.orientation);
    }

    //**********************************************************************************************
    public void setScreenOrientation(int orientation)
    {
        // Public so callers outside this class can request an orientation; it delegates straight
        // to setRequestedOrientation.
        setRequestedOrientation(orientation);
    }

    //**********************************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the Google Drive account selection
        if(requestCode == 1131) {
            // Only a RESULT_OK result for this request code reaches GoogleDriveManager; a
            // cancelled selection is ignored here.
            if (resultCode == RESULT_OK)
                GoogleDriveManager.getInstance().authenticationActivityResult();
        }

        // The fragment receives every result, including the one handled above.
        if(currentContentFragment != null)
            currentContentFragment.handleActivityResult(requestCode, resultCode, data);
    }

    //**********************************************************************************************
    // IPlayStoreUtilityCallback implementation
    //**********************************************************************************************
    @Override
    public void playStoreUtilitySetupSuccessfully() {
        // Second step of the store chain; it runs only after setup reports success.
        playStoreUtility.queryAvailableProducts();
    }

    @Override
    public void availableProductsQueried() {
        // Third step; it runs once the available products are known.
        playStoreUtility.queryPurchasedProducts();
    }

    @Override
    public void purchasedItemsQueried(List<PurchasableItemModel> queriedPurchases) {

    }

    //**********************************************************************************************
    @Override
    public void purchaseFinished() {
        // do nothing
    }

    //**********************************************************************************************
    @Override
    public void disablePushNotifications() {
    }
    //**********************************************************************************************
    @Override
    public void enablePushNotifications() {
    }
    //**********************************************************************************************
}
