/*
 * Colours the system bars of an activity. Android 5.0 and later set the status bar colour directly
 * and also set the recents-screen entry, while older versions tint both the status and the
 * navigation bar through SystemBarTintManager. All callers share one lazily created instance,
 * which holds no state.
 */
package ch.obrovia.fbcoach.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Window;

import ch.obrovia.fbcoach.R;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SystemBarTintHelper {

    private static SystemBarTintHelper mInstance;

    /**
     * Creates the instance on first use. Nothing is stored per activity, so the shared instance
     * serves any caller.
     */
    public static SystemBarTintHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SystemBarTintHelper();
        }
        return mInstance;
    }

    public void updateSystembarTint(Activity activity, int color) {
        // From Lollipop on, the status bar colour is set directly instead of tinting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(activity.getString(R.string.app_name),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_app_icon),
                    activity.getResources().getColor(R.color.drawer_item_default)));
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        } else {
            // A new manager is made on every call. It colours the navigation bar as well, which
            // the newer branch does not.
            SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            mTintManager.setTintColor(color);
            mTintManager.setNavigationBarTintColor(color);
        }
    }

}
