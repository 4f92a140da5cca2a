package ch.obrovia.fbcoach.common;

/**
 * Implemented by the activity that hosts the content fragments.
 */
public interface IContentFragmentCallback {
    void toggleDrawer();
    void goToTrainingView();
    void goToStoreView();
    void disablePushNotifications();
    void enablePushNotifications();
}
