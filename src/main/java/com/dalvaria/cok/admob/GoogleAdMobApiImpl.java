/*
 * Implements the app's AdMobApi for one rewarded ad unit. initAdMob stores the Activity and unit
 * id, and starts the Mobile Ads SDK once per process. It then creates and loads a RewardedAd and
 * reports the outcome to the OnLoadListener. showAdMob plays the ad if it is loaded and reports a
 * single play result to the OnPlayListener when the ad closes. onDestroy drops the context and ad,
 * so a new initAdMob is needed before showing again.
 */
package com.dalvaria.cok.admob;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalrolio.chatservice.admob.AdMobApi;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class GoogleAdMobApiImpl extends RewardedAdLoadCallback implements AdMobApi {
    private static final String TAG = "GoogleAdMobApiImpl";
    /**
     * Static, so MobileAds.initialize runs once across all instances. Volatile makes the flag's
     * latest value visible to every thread.
     */
    private static volatile boolean sInit;

    private Context mContext;
    private RewardedAd mRewardedAd;
    private String mUnitId;

    @Override
    public void initAdMob(Activity context, String ad, final OnLoadListener listener) {
        Log.d(TAG, "initAdMob unitId:" + ad);
        mContext = context;
        mUnitId = ad;
        initialize();

        mRewardedAd = new RewardedAd(mContext, mUnitId);
        mRewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
            @Override
            public void onRewardedAdLoaded() {
                Log.d(TAG, "AdMob load success.");
                if (listener != null) {
                    // -1 stands in the error-code slot when the load succeeded.
                    listener.onLoadResult(mUnitId, true, -1);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.d(TAG, "AdMob load failed, errorCode:" + errorCode);
                if (listener != null) {
                    listener.onLoadResult(mUnitId,false, errorCode);
                }
            }
        });
    }

    @Override
    public void showAdMob(Activity context, final OnPlayListener listener) {
        Log.d(TAG, "showAdMob");
        if (isCanShowAdMob()) {
            mRewardedAd.show(context, new RewardedAdCallback() {
                // Fresh state for each show: not successful and error code -1 until a callback
                // changes them.
                private boolean mPlaySuccess;
                private int mErrorCode = -1;

                @Override
                public void onRewardedAdOpened() {
                    super.onRewardedAdOpened();
                }

                @Override
                public void onRewardedAdClosed() {
                    super.onRewardedAdClosed();
                    // The result goes out only on close. A reward earned before closing gives
                    // (unitId, true, -1), and closing without a reward gives (unitId, false, -1).
                    if (listener != null) {
                        listener.onPlayResult(mUnitId, mPlaySuccess, mErrorCode);
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    super.onUserEarnedReward(rewardItem);
                    mPlaySuccess = true;
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    super.onRewardedAdFailedToShow(errorCode);
                    Log.d(TAG, "onRewardedAdFailedToShow errorCode:" + errorCode);
                    mPlaySuccess = false;
                    // The code is only kept here. The listener hears it only if onRewardedAdClosed
                    // follows.
                    mErrorCode = errorCode;
                }
            });
        } else {
            if (listener != null) {
                // An ad that is not loaded is reported at once as failed, with error code -1.
                listener.onPlayResult(mUnitId, false, -1);
            }
        }
    }

    @Override
    public boolean isCanShowAdMob() {
        Log.d(TAG, "isCanShowAdMob");
        return mRewardedAd != null && mRewardedAd.isLoaded();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        mContext = null;
        // After this, isCanShowAdMob returns false and showAdMob reports failure until initAdMob
        // runs again.
        mRewardedAd = null;
    }

    private void initialize() {
        if (!sInit) {
            // The application context is passed so the SDK does not hold on to the Activity.
            MobileAds.initialize(mContext.getApplicationContext());
            sInit = true;
        }
    }
}
