// Stand-in for Google Mobile Ads (see MobileAds): the ad formats a mediation configuration names.
package com.google.android.gms.ads;

public enum AdFormat {
    REWARDED
}
