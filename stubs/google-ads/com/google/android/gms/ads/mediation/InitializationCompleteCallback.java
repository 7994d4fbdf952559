// Stand-in for Google Mobile Ads' mediation API (see MobileAds).
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationFailed(String error);
}
