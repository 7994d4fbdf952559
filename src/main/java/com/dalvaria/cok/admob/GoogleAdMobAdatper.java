/*
 * Bridges the Mobile Ads mediation framework to a rewarded ad that is loaded and shown in this
 * app. initialize only checks that it got an Activity context and at least one rewarded
 * configuration. loadRewardedAd keeps the framework's load callback, builds a new RewardedAd and
 * loads it through adLoadCallback. On success that callback hands this adapter to the framework
 * and stores the show callback it returns. rewardedAdCallback then forwards show events to it, so
 * showAd is only meaningful after a load has succeeded.
 */
package com.dalvaria.cok.admob;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class GoogleAdMobAdatper extends Adapter implements MediationRewardedAd {
    private static final String TAG = "GoogleAdMobAdatper";

    /**
     * Key under which each server-parameter Bundle carries the ad unit id, both in initialize and
     * in loadRewardedAd.
     */
    private static final String AD_UNIT_KEY = "parameter";

    private RewardedAd mRewardedAd;
    private MediationAdLoadCallback mAdLoadCallback;
    private MediationRewardedAdCallback mRewardedAdCallback;
    private InitializationCompleteCallback mInitCallback;

    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> list) {
        // A non-Activity context, such as an application context, fails at once and leaves
        // mInitCallback unset.
        if (!(context instanceof Activity)) {
            initializationCompleteCallback.onInitializationFailed(
                    "SDK requires an Activity context to initialize");
            return;
        }

        // Only REWARDED configurations count. With one banner and no rewarded entry, the list
        // stays empty and initialization fails with the message below.
        List<String> creativeNetworkIDs = new ArrayList<>();
        for (MediationConfiguration configuration : list) {
            if (configuration.getFormat() == AdFormat.REWARDED) {
                creativeNetworkIDs.add(
                        configuration.getServerParameters().getString(AD_UNIT_KEY));
            }
        }
        if (creativeNetworkIDs.isEmpty()) {
           initializationCompleteCallback.onInitializationFailed("No rewarded configuration found");
           return;
        }
        mInitCallback = initializationCompleteCallback;
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mrac,
                               MediationAdLoadCallback<MediationRewardedAd,
                                       MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Stored before loading because adLoadCallback reports through this field. A second call
        // replaces both it and mRewardedAd, so only the latest load's callback is used.
        mAdLoadCallback = mediationAdLoadCallback;
        String adUnitId = mrac.getServerParameters().getString(AD_UNIT_KEY);
        Context context = mrac.getContext();
        mRewardedAd = new RewardedAd(context, adUnitId);
        mRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        SDKLog.d(TAG, "loadAd rewarded:" + mRewardedAd);
    }

    @Override
    public void showAd(Context context) {
        // If no ad is loaded, nothing is shown and no failure is reported. The cast means the
        // context passed here must be an Activity.
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {
            mRewardedAd.show((Activity)context, rewardedAdCallback);
        }
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(0, 0, 0);
    }

    /**
     * Declared as a field so that each load reuses this one listener. It reads mRewardedAd when
     * the event arrives, not when the load began.
     */
    public RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            SDKLog.d(TAG, "On Rewarded Video Ad Loaded" + " ---" + GoogleAdMobAdatper.this + ", rv:" + mRewardedAd);
            if (mRewardedAd.isLoaded()) {
                SDKLog.d(TAG, "rv is Loaded:" + mRewardedAd);
                // The raw-typed load callback returns Object here, so its result is cast back to
                // the show callback that rewardedAdCallback forwards to.
                mRewardedAdCallback = (MediationRewardedAdCallback) mAdLoadCallback.onSuccess(GoogleAdMobAdatper.this);
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(int i) {
            SDKLog.d(TAG, "On Rewarded Video Ad Failed To Load" + ":" + i + ":" + GoogleAdMobAdatper.this);
            // The integer error code becomes the failure message, e.g. code 3 becomes "3".
            mAdLoadCallback.onFailure(String.valueOf(i));
        }
    };

    /**
     * Each handler dereferences mRewardedAdCallback, which is only set once a load has succeeded.
     */
    public RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            SDKLog.d(TAG, "On Rewarded Video Ad Opened");
            // Opening is reported to the framework as both the ad opening and the video starting.
            mRewardedAdCallback.onAdOpened();
            mRewardedAdCallback.onVideoStart();
        }

        @Override
        public void onRewardedAdClosed() {
            SDKLog.d(TAG, "On Rewarded Video Ad Closed");
            mRewardedAdCallback.onAdClosed();
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            SDKLog.d(TAG, "onUserEarnedReward: " + rewardItem);
            // Earning a reward first marks the video complete, then passes the reward item on
            // unchanged.
            mRewardedAdCallback.onVideoComplete();
            mRewardedAdCallback.onUserEarnedReward(rewardItem);
        }

        @Override
        public void onRewardedAdFailedToShow(int i) {
            // A failure to show is logged and forwarded to mRewardedAdCallback.
            SDKLog.d(TAG, "On Rewarded Video Ad Failed To Show");
            mRewardedAdCallback.onAdFailedToShow(String.valueOf(i));
        }
    };
}
