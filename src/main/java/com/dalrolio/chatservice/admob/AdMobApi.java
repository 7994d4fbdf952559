/*
 * Contract for one rewarded-ad unit: initAdMob loads it and answers through OnLoadListener,
 * isCanShowAdMob tells whether it is ready, and showAdMob plays it and answers through
 * OnPlayListener.
 */
package com.dalrolio.chatservice.admob;

import android.app.Activity;

/** One rewarded-ad unit of an ad service. */
public interface AdMobApi {
    interface OnPlayListener {
        void onPlayResult(String advertiseUnitId, boolean isPlayResult, int reason);
    }

    interface OnLoadListener {
        void onLoadResult(String advertiseUnitId, boolean result, int errorCode);
    }

    void initAdMob(Activity activity, String advertiseUnitId, OnLoadListener listener);

    void showAdMob(Activity activity, OnPlayListener listener);

    boolean isCanShowAdMob();

    void onPause();

    void onResume();

    void onDestroy();
}
