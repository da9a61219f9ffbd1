// Stand-in for the ad SDK, which no registry here serves: the callbacks an ad reports to.
package com.google.android.gms.ads;

/**
 * Only three of the SDK's callbacks are declared here.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }
}
