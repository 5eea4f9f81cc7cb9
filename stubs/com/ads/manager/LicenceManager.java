// Stand-in for the maker's ad library (licence and interstitial manager), written for this project.
package com.ads.manager;

import android.app.Activity;
import android.app.Application;

public class LicenceManager {

    public static void init(Application application) {
    }

    // No ad is ever due.
    public static boolean shouldShowInterstitial(Application application) {
        return false;
    }

    public static void showInterstitial() {
    }

    public static boolean shouldShowExitAd(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }
}
