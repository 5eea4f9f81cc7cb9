// Stand-in for the maker's ad library (banner loader), written for this project.
package com.ads.manager;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class BannerAdLoader {

    // No ad is ever shown, so the slot is hidden.
    public static void loadBanner(Activity activity, FrameLayout adContainer) {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }
}
