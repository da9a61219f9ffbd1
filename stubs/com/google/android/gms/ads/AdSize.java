// Stand-in for the ad SDK, which no registry here serves: a banner size, which nothing here reads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * The width is ignored, unlike in the SDK.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
