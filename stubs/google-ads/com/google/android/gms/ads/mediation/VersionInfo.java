// Stand-in for Google Mobile Ads' mediation API (see MobileAds).
package com.google.android.gms.ads.mediation;

public class VersionInfo {
    private final int major, minor, micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }
}
