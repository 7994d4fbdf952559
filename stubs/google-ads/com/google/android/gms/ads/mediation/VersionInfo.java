// Stand-in for Google Mobile Ads' mediation API (see MobileAds).
package com.google.android.gms.ads.mediation;

public class VersionInfo {
    public VersionInfo(int major, int minor, int micro) {
    }
}
