/*
 * Reports whether this build was made from the full product flavour.
 */
package ch.obrovia.fbcoach.common;

import ch.obrovia.fbcoach.BuildConfig;

public class AppInfoContainer {

    public static boolean isFullVersion() {
        return "full".equals(BuildConfig.FLAVOR);
    }
}
