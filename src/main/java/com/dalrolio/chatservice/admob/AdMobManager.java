/*
 * Keeps one AdMobApi per unit id in a concurrent map and remembers the last unit initialised,
 * which the overloads without a unit id use. A unit must go through initAdMob(unitId, listener)
 * first: that creates the service instance by reflection, stores it and starts its load. showAdMob
 * checks that the unit is ready before it hands over.
 */
package com.dalrolio.chatservice.admob;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rewarded-ad units by unit id, each an AdMobApi of the game's ad service (created by name,
 * since the chat library does not link it). Without the service no ad loads or plays.
 */
public class AdMobManager {
    private static final String TAG = "AdMobManager";
    private static final String AD_SERVICE = "com.dalvaria.cok.admob.GoogleAdMobApiImpl";
    private static final AdMobManager instance = new AdMobManager();

    private final Map<String, AdMobApi> units = new ConcurrentHashMap<>();
    /**
     * Read only for the log line written when the ad service class cannot be created.
     */
    private volatile String googleAppId;
    private volatile String lastUnitId;

    public static AdMobManager getInstance() {
        return instance;
    }

    public void initAdMob(String googleAppId) {
        this.googleAppId = googleAppId;
    }

    public void initAdMob(String unitId, AdMobApi.OnLoadListener listener) {
        lastUnitId = unitId;
        AdMobApi api;
        try {
            // Each call creates a new instance, so initialising the same unit again replaces the
            // earlier one in the map.
            api = (AdMobApi) Class.forName(AD_SERVICE).newInstance();
        } catch (Exception e) {
            SDKLog.d(TAG, "no ad service for app " + googleAppId);
            // The failure comes back as a load result with errorCode -1 and nothing is stored, so
            // isCanShowAdMob stays false for this unit.
            listener.onLoadResult(unitId, false, -1);
            return;
        }
        units.put(unitId, api);
        api.initAdMob(UIManager.getGameActivity(), unitId, listener);
    }

    public boolean isCanShowAdMob() {
        return isCanShowAdMob(lastUnitId);
    }

    public boolean isCanShowAdMob(String unitId) {
        // A null id, as before any unit is initialised, gives false without a lookup;
        // ConcurrentHashMap.get would throw on a null key.
        AdMobApi api = unitId == null ? null : units.get(unitId);
        return api != null && api.isCanShowAdMob();
    }

    public void showAdMob(Activity activity, AdMobApi.OnPlayListener listener) {
        showAdMob(activity, lastUnitId, listener);
    }

    public void showAdMob(Activity activity, String unitId, AdMobApi.OnPlayListener listener) {
        if (!isCanShowAdMob(unitId)) {
            // An unknown or unready unit gets a failed play result with reason 0 at once, and no
            // service is called.
            listener.onPlayResult(unitId, false, 0);
            return;
        }
        units.get(unitId).showAdMob(activity, listener);
    }
}
