// Stand-in for the ad SDK, which no registry here serves: why an ad did not load.
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the SDK's.
 */
public class LoadAdError {
}
