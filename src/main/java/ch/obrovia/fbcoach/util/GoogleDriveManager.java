package ch.obrovia.fbcoach.util;

import android.content.Context;

/**
 * Records whether the user authorised the Drive account. It holds no Drive client.
 */
public class GoogleDriveManager {

    private static GoogleDriveManager instance;

    private boolean authenticated;

    public static void init(Context context) {
        instance = new GoogleDriveManager();
    }

    public static GoogleDriveManager getInstance() {
        return instance;
    }

    public void authenticationActivityResult() {
        authenticated = true;
    }
}
