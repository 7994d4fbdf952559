// Stand-in for Google Mobile Ads' mediation API (see MobileAds).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
