/*
 * Adds a banner AdView sized AdSize.BANNER, with the ad unit id from the ad_unit_id string, to the
 * end of the given layout, then sends it one ad request.
 */
package com.mivorio.dev753202.app945598;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

final class AdHelper {
    private AdHelper() {
    }

    /**
     * Puts a banner into the layout and loads its ad.
     */
    static void loadAd(final Activity activity, final LinearLayout layout) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.ad_unit_id));
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
