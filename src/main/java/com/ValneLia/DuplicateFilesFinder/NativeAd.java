/*
 * Builds a banner view and requests an ad for it. Only the loaded callback puts the view into
 * frameLayout and shows adLayout, so a failed request leaves both as they were.
 */
package com.ValneLia.DuplicateFilesFinder;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The home screen's ad place: it stays hidden unless an ad loads into it.
 */
public class NativeAd {

    public static void ShowAds(Activity activity, FrameLayout frameLayout, LinearLayout adLayout) {
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Empties the frame first so that it holds just this banner.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                adLayout.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
