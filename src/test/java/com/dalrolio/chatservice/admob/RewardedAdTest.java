/*
 * Tests rewarded ads as the engine drives them through ECGNaviteAdapter, with every adapter call
 * made on the GL thread by the inherited engine helper and every outcome read from the calls
 * recorded in Native.received. RewardedAd.serve primes an ad for a unit before it is loaded, and
 * RewardedAd.close ends the showing ad, its flag saying whether it was watched to the end. One
 * test checks that an unfilled unit reports no load and grants no reward. The other checks that a
 * filled unit's ad is spent after one play and rewards only when finished, through both the
 * unit-based and the general play calls.
 */
package com.dalrolio.chatservice.admob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The game's rewarded ads through the chat's AdMobManager and the Google Mobile Ads unit it creates. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest extends ChatServiceTestSupport {

    /**
     * Configures the ads SDK and starts a load for the unit; the helper returns once these calls
     * have run on the GL thread, not once the ad has loaded.
     */
    private void loadAd(final String unitId) throws Exception {
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.initConfigGoogleMobileAds("ca-app-pub-0000000000000000~0000000000");
                ECGNaviteAdapter.initAdMob(unitId);
            }
        });
    }

    /**
     * True only when the unit-specific check and the general rewarded-video check both agree, so
     * one assertion covers both ways the game asks.
     */
    private boolean canShow(final String unitId) throws Exception {
        return engine(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ECGNaviteAdapter.isCanShowAdMob(unitId) && ECGNaviteAdapter.isCanPlayGoogleAds();
            }
        });
    }

    /**
     * A shown ad is used up, so another must be served and loaded, then polled until ready, before
     * the next play.
     */
    private void loadGoldAdAgain() throws Exception {
        RewardedAd.serve("unit-gold", "gold", 10);
        loadAd("unit-gold");
        waitUntil(() -> canShow("unit-gold"));
    }

    @Test
    public void withNoAdToFillTheGameIsToldNothingLoadedAndNoRewardIsGranted() throws Exception {
        loadAd("unit-empty");
        shadowOf(Looper.getMainLooper()).idle(); // the ad service answers on the main thread
        // The idle above has already flushed the ad service's answer, so a missing load-finish
        // call means the load failed rather than not having arrived yet.
        assertFalse(Native.received.contains("onAdMobLoadFinish:unit-empty"));
        assertFalse(canShow("unit-empty"));
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.showAdMob("unit-empty");
                ECGNaviteAdapter.playGoogleAdvertise();
            }
        });
        // Even with nothing to show, both finish calls still reach the game, with the same values
        // as the ad left early in the next test.
        waitForNative("onAdMobPlayFinish:unit-empty,0,1");
        waitForNative("playInsideRewerdVideoFinishCallBack:0,1");
        assertFalse(Native.received.contains("rewardUserAfterPlayAdvertise"));
    }

    @Test
    public void aLoadedAdRewardsTheUserOnlyWhenWatchedToTheEnd() throws Exception {
        RewardedAd.serve("unit-gold", "gold", 10);
        loadAd("unit-gold");
        waitForNative("onAdMobLoadFinish:unit-gold");
        assertTrue(canShow("unit-gold"));
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.playGoogleAdvertise();
            }
        });
        // The ad is already showing once the GL-thread play call has returned.
        assertTrue(RewardedAd.isShowing());
        RewardedAd.close(false); // left before the end
        waitForNative("playInsideRewerdVideoFinishCallBack:0,1");
        assertFalse(Native.received.contains("rewardUserAfterPlayAdvertise"));
        assertFalse(canShow("unit-gold")); // an ad plays once

        loadGoldAdAgain();
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.showAdMob("unit-gold");
            }
        });
        // Closing after watching to the end through the unit path reports 1 as the first value.
        RewardedAd.close(true);
        waitForNative("onAdMobPlayFinish:unit-gold,1,1");

        loadGoldAdAgain();
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.playGoogleAdvertise();
            }
        });
        RewardedAd.close(true);
        waitForNative("playInsideRewerdVideoFinishCallBack:1,1");
        // The reward call must be recorded, and recorded before the finish callback, so the game
        // grants the reward before it learns the play ended.
        int reward = Native.received.indexOf("rewardUserAfterPlayAdvertise");
        assertTrue(reward >= 0 && reward < Native.received.indexOf("playInsideRewerdVideoFinishCallBack:1,1"));
    }
}
