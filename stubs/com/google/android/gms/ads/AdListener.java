// Stand-in for the Google Mobile Ads SDK (see AdRequest): what an AdView reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
