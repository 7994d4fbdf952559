// Stand-in for Google Mobile Ads (an ad service, not rebuilt; the files' old RewardedAd API is in no
// served version that they compile against). No ad network is reached: every load answers "no
// fill", unless a test serves an ad for a unit (RewardedAd.serve).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
