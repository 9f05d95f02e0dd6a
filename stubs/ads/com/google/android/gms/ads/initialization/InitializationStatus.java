// Stand-in for the Google Mobile Ads SDK's initialisation status, which is not served here: the
// stand-in has no ad adapters to report on.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
