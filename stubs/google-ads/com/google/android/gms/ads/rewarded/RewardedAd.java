// Stand-in for Google Mobile Ads (see MobileAds): a rewarded ad for one unit. A load answers on the
// main thread: "no fill" unless an ad is served for the unit (serve, a test's own call), which a
// load takes. A shown ad stays open until the viewer leaves it (close, a test's own call); the
// reward is granted only when it was watched to the end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardedAd {
    public static final int ERROR_CODE_AD_REUSED = 1;
    private static final Map<String, RewardItem> served = new ConcurrentHashMap<>();
    private static volatile RewardedAd showing;

    private final String unitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile RewardItem reward;
    private RewardedAdCallback callback;

    public RewardedAd(Context context, String unitId) {
        this.unitId = unitId;
    }

    /** Makes the next load of this unit fill with an ad granting that reward. */
    public static void serve(String unitId, final String type, final int amount) {
        served.put(unitId, new RewardItem() {
            public String getType() {
                return type;
            }

            public int getAmount() {
                return amount;
            }
        });
    }

    /** The viewer leaves the ad on screen, having watched it to the end or not. */
    public static void close(boolean watched) {
        RewardedAd ad = showing;
        showing = null;
        if (ad == null) {
            return;
        }
        if (watched) {
            ad.callback.onUserEarnedReward(ad.reward);
        }
        ad.callback.onRewardedAdClosed();
    }

    public static boolean isShowing() {
        return showing != null;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        reward = served.remove(unitId);
        main.post(new Runnable() {
            public void run() {
                if (reward != null) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return reward != null && callback == null;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!isLoaded()) {
            callback.onRewardedAdFailedToShow(ERROR_CODE_AD_REUSED);
            return;
        }
        this.callback = callback;
        showing = this;
        callback.onRewardedAdOpened();
    }
}
