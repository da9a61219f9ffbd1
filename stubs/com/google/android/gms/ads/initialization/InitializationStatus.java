// Stand-in for the ad SDK, which no registry here serves: what initialising reports.
package com.google.android.gms.ads.initialization;

/**
 * Declares no getAdapterStatusMap, unlike the SDK.
 */
public interface InitializationStatus {
}
