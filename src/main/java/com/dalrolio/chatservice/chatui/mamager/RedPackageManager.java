/*
 * Manages sending red packages in chat. It decides whether sending is allowed for a channel,
 * fetches the purchasable pay items, starts a payment, and passes payment, detail and status
 * results back to the UI. Every query to the game runs through ECGNativeJniAdapter.runOnGLThread.
 * The synchronous queries block the caller on a CountDownLatch with a timeout and keep their
 * initial value (0 or false) if no answer arrives in time. The asynchronous ones post their result
 * through a main-looper Handler. All callers share the size limits, default pay id, alliance
 * config and single pay listener held by the one instance, and each user's last entered size is
 * kept in SharedPreferences.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.handler.HandlerManager;
import com.dalrolio.chatservice.chatui.handler.RedPackageHandler;
import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.model.AllianceConfig;
import com.dalrolio.chatservice.chatui.mamager.model.AllianceInfo;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItemResult;
import com.dalrolio.chatservice.dot.RedPackageDot;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A single shared instance: limits set through setRedPackage and the registered listener apply to
 * every caller.
 */
public class RedPackageManager {
    private static final String TAG = "RedPackageManager";

    public static final int RED_PACKAGE_TYPE_COUNTRY = 0;
    public static final int RED_PACKAGE_TYPE_ALLIANCE = 1;

    private static final String FILE_NAME = "red_package_file";
    private static final String PREVIOUS_COUNT = "red_package_previous_count";

    /**
     * Bound to the main looper so that results produced on the GL thread reach listeners and UI on
     * the main thread.
     */
    private Handler mMainHandler;
    /**
     * These defaults (10 to 50, 24) apply until setRedPackage is called; checkRedPackageSize
     * compares against the two counts inclusively.
     */
    private int mMinCount = 10;
    private int mMaxCount = 50;
    private int mExpireTime = 24;
    /**
     * Null or empty means the first item of the sorted pay list becomes the default selection.
     */
    private String mDefaultPayId = null;
    /**
     * When this is null, isAllianceEnable judges with a freshly constructed AllianceConfig.
     */
    private AllianceConfig mAllianceConfig;



    public static RedPackageManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, once and without
     * explicit locking.
     */
    private static class Instance {
        private static final RedPackageManager instance = new RedPackageManager();
    }

    private RedPackageManager() {
        mMainHandler = new Handler((Looper.getMainLooper()));
    }

    /**
     * Nothing is validated here; if minCount is greater than maxCount, checkRedPackageSize rejects
     * every value.
     */
    public void setRedPackage(int minCount, int maxCount, int expireTime, String defaultPayId) {
        mMinCount = minCount;
        mMaxCount = maxCount;
        mExpireTime = expireTime;
        mDefaultPayId = defaultPayId;
    }

    public void setAllianceConfig(AllianceConfig info) {
        mAllianceConfig = info;
    }

    public int getMinCount() {
        return mMinCount;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public int getExpireTime() {
        return mExpireTime;
    }

    /**
     * Whether sending red packages is enabled for the given channel.
     */
    public boolean isRedPackageEnable(ChatChannel channel) {
        // Checks run from cheapest to costliest: global switch, then channel and cross-server
        // state, then the per-type checks; a channel that is neither country nor alliance, or any
        // exception, yields false.
        try {
            if (SwitchManager.isDisable("ecg_chat_send_red_envelope")) {
                return false;
            }
            // isCrossServerNow can block this thread for up to two seconds.
            if (channel == null || isCrossServerNow()) {
                return false;
            }
            if (channel.isCountryChannel()) {
                return isCountryEnable();
            }
            if (channel.isAllianceChannel()) {
                return isAllianceEnable();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isRedPackageEnable err:", e);
        }
        return false;
    }

    private boolean isCountryEnable() {
        if (SwitchManager.isDisable("ecg_chat_send_red_envelope_country")) {
            return false;
        }
        if (getUserCanBuyRedEnvelopeNum() <= 0) {
            return false;
        }
        return true;
    }

    private boolean isAllianceEnable() {
        if (SwitchManager.isDisable("ecg_chat_send_red_envelope_alliance")) {
            return false;
        }
        // The per-type switch is checked first so the blocking native count query is skipped when
        // alliance sending is switched off.
        if (getUserCanBuyRedEnvelopeNum() <= 0) {
            return false;
        }
        String json = ECGNativeJniWrapper.getAllianceInfo();
        SDKLog.d(TAG, "json:" + json);
        AllianceInfo info = AllianceInfo.parse(json);
        // Alliance info is fetched as JSON on every call and parsed before the config judges it.
        AllianceConfig config = mAllianceConfig != null ? mAllianceConfig : new AllianceConfig();
        return config.isEnable(info);
    }

    /**
     * Blocks the calling thread until the GL thread answers or two seconds pass; if no answer
     * arrives, 0 is returned, which disables sending in both per-type checks.
     */
    private int getUserCanBuyRedEnvelopeNum() {
        // One-element array so the anonymous Runnable can write a result the enclosing method
        // reads afterwards.
        final int[] result = {0};
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            ECGNativeJniAdapter.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    result[0] = ECGNativeJniAdapter.getUserCanBuyRedEnvelopeNum();
                    latch.countDown();
                }
            });
            // The await result is not checked; result[0] is read either way, still 0 after a
            // timeout.
            latch.await(2, TimeUnit.SECONDS);
            RedPackageDot.userCanBuyRedEnvelopeNum(result[0]);
            SDKLog.d(TAG, "getUserCanBuyRedEnvelopeNum:" + result[0]);
        } catch (Exception e) {
            SDKLog.e(TAG, "getUserCanBuyRedEnvelopeNum err:", e);
        }
        return result[0];
    }

    /**
     * Queries on the GL thread whether the user is currently cross-server,
     * waiting at most two seconds.
     */
    public boolean isCrossServerNow() {
        // Same latch pattern as the count query; after a timeout or an exception this returns
        // false.
        final boolean[] result = {false};
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            ECGNativeJniAdapter.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    result[0] = ECGNativeJniAdapter.isCrossServerNow();
                    latch.countDown();
                }
            });
            latch.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            SDKLog.e(TAG, "isCrossServerNow err:", e);
        }
        return result[0];
    }

    /**
     * Fetches the red envelope pay items on the GL thread
     * and delivers them to the listener on the main thread.
     */
    public void getRedEnvelopePayData(final OnRedPackagePayDataListener listener) {
        // Returns immediately; the listener is called later on the main thread, and not at all if
        // scheduling throws.
        try {
            ECGNativeJniAdapter.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    final String json = ECGNativeJniAdapter.getRedEnvelopePayData();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onQueryRedEnvelopePayDataResult(json, listener);
                        }
                    });
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "getRedEnvelopePayData err:", e);
        }
    }

    private void onQueryRedEnvelopePayDataResult(String result, OnRedPackagePayDataListener listener) {
        if (listener == null) {
            return;
        }
        try {
            List<RedPackagePayItem> data = new ArrayList<>();
            // An empty response still reports an empty list with default index 0.
            if (TextUtils.isEmpty(result)) {
                RedPackageDot.redEnvelopeBuyListIsNull(result);
                listener.onQueryResult(data, 0);
            } else {
                SDKLog.d(TAG, "onQueryRedEnvelopePayDataResult result:" + result);
                // The response is a JSON object whose values are the pay items; the keys are
                // discarded.
                Map<String, RedPackagePayItem> itemMap = JsonUtils.fromJson(result, new TypeToken<HashMap<String, RedPackagePayItem>>() {
                }.getType());
                // A null or empty map is reported, and the listener still receives an empty list
                // with index 0.
                if (itemMap == null || itemMap.isEmpty()) {
                    RedPackageDot.redEnvelopeBuyListIsNull(result);
                } else {
                    SDKLog.d(TAG, "itemMap:" + itemMap.size());
                    data.addAll(itemMap.values());
                }
                // sort by price descending, null items last
                Collections.sort(data, new Comparator<RedPackagePayItem>() {
                    @Override
                    public int compare(RedPackagePayItem lhs, RedPackagePayItem rhs) {
                        if (lhs == null) {
                            if (rhs == null) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                        if (rhs == null) {
                            return -1;
                        }
                        // Arguments are swapped to get descending order, e.g. items at 0.99, 4.99
                        // and 1.99 become 4.99, 1.99, 0.99.
                        return Float.compare(rhs.getDollar(), lhs.getDollar());
                    }
                });

                // Index into the sorted list; e.g. if the default id belongs to the 1.99 item
                // above, defaultIndex becomes 1, otherwise it stays 0.
                int defaultIndex = 0;
                if (!TextUtils.isEmpty(mDefaultPayId)) {
                    for (int i = 0; i < data.size(); i++) {
                        RedPackagePayItem item = data.get(i);
                        if (item != null && mDefaultPayId.equals(item.getId())) {
                            defaultIndex = i;
                            break;
                        }
                    }
                }
                listener.onQueryResult(data, defaultIndex);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onQueryRedEnvelopePayDataResult err:", e);
            RedPackageDot.redEnvelopeBuyListIsNull(result);
        }
    }

    /**
     * Starts the payment for a red package on the GL thread, waiting at most three seconds.
     */
    public boolean callPayment(final RedPackagePayItem item, final int redPackageType, final int redPacketSize, final String message) {
        final boolean[] result = {false};
        try {
            // Reported before validation, so rejected requests are reported too.
            RedPackageDot.bugRedPackage(item, redPackageType, redPacketSize, message);
            // The exceptions thrown by these checks are caught below, so invalid input makes the
            // method return false without reaching native code.
            if (item == null || TextUtils.isEmpty(item.getId())) {
                RedPackageDot.buyRedEnvelopeItemIdIsNull();
                throw new IllegalArgumentException("PayItem is null!");
            }
            if (redPackageType != RED_PACKAGE_TYPE_COUNTRY
                    && redPackageType != RED_PACKAGE_TYPE_ALLIANCE) {
                throw new IllegalArgumentException("Not support red package type!");
            }
            if (redPacketSize < 1) {
                throw new IllegalArgumentException("Red package size must more than 1!");
            }

            SDKLog.d(TAG, "callPayment id:" + item.getId() + ", redPackageType:" + redPackageType
                    + ", redPacketSize:" + redPacketSize + ", message:" + message);

            final CountDownLatch latch = new CountDownLatch(1);
            ECGNativeJniAdapter.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    result[0] = ECGNativeJniAdapter.callPayment(item.getId(), redPackageType, redPacketSize, message);
                    latch.countDown();
                }
            });
            // If the native call has not answered within three seconds, this returns false.
            latch.await(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            SDKLog.e(TAG, "callPayment err:", e);
        }
        return result[0];

    }


    /**
     * Callback with the payment result, forwarded to the listener on the main thread.
     */
    public void notifyPayResult(final String result) {
        try {
            // Reported on the calling thread before the hand-off to the main thread.
            RedPackageDot.bugRedPackageResult(result);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPayResultOnMainThread(result);
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyPayResult err:", e);
        }
    }

    private void notifyPayResultOnMainThread(String result) {
        try {
            SDKLog.d(TAG, "notifyPayResultOnMainThread resultJson:" + result);
            RedPackagePayItemResult itemResult = JsonUtils.fromJson(result, RedPackagePayItemResult.class);
            // A null parse result is reported but still forwarded to the listener as null.
            if (itemResult == null) {
                RedPackageDot.buyRedEnvelopeResultIsNull(result);
            }
            // Read on the main thread; with no listener registered, the result is dropped.
            if (mListener != null) {
                mListener.onPayResult(itemResult);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyPayResultOnMainThread err:", e);
            RedPackageDot.buyRedEnvelopeResultIsNull(result);
        }
    }

    /**
     * Only one listener is kept; a new one replaces the previous one.
     */
    public void addRedPackagePayListener(OnRedPackagePayListener listener) {
        mListener = listener;
    }

    public void removeRedPackagePayListener() {
        mListener = null;
    }

    private OnRedPackagePayListener mListener;

    public interface OnRedPackagePayListener {
        void onPayResult(RedPackagePayItemResult item);
    }

    public interface OnRedPackagePayDataListener {
        void onQueryResult(List<RedPackagePayItem> data, int defaultIndex);
    }

    /**
     * Inclusive bounds; with the defaults 10 and 50, both endpoints pass while 9 and 51 fail.
     */
    public boolean checkRedPackageSize(int value) {
        return value >= mMinCount && value <= mMaxCount;
    }

    /**
     * Returns the red package size the current user entered last time.
     */
    public int getPreviousInputCount(Context context) {
        try {
            // The key ends with the current user id so each user keeps a separate value; 0 is
            // returned when none is stored or anything throws.
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                    .getInt(PREVIOUS_COUNT + UserManager.getInstance().getCurrentUserId(), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stores the red package size entered by the current user.
     */
    public void setInputCount(Context context, int inputCount) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            String userId = UserManager.getInstance().getCurrentUserId();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PREVIOUS_COUNT + userId, inputCount);
            // apply writes in the background; any failure in this method is swallowed, so nothing
            // is stored.
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Forwards red package details to the wrapper on the main thread.
     */
    public void notifyRedPackageDetail(final int redPacketType, final String json) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                RedPackageWrapper.getInstance().onReceiveRedPackageInfo(redPacketType, json);
            }
        });
    }

    /** Hands the game's answer about a red package's state to the chat UI's handler, on the main thread. */
    public void notifyRedPackageStatus(final String redPackageId, final int status) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If no red package handler is registered when the post runs, the status is
                // dropped.
                RedPackageHandler handler = HandlerManager.getInstance().getRedPackageHandler();
                if (handler != null) {
                    handler.handleStatus(redPackageId, status);
                }
            }
        });
    }

    public static boolean isNewUIEnable() {
        return SwitchManager.isEnable("new_redpacket_result_ui");
    }

    public static void showRedPackageDetail(Activity activity, MsgItem item, String tag) {
        try {
            // The tag selects which native action to trigger; any other tag skips the native call
            // but still shows the detail.
            if ("pickRedPackage".equals(tag)) {
                ECGNativeJniWrapper.pickRedPackage(item.attachmentId);
            } else if ("viewRedPackage".equals(tag)) {
                ECGNativeJniWrapper.viewRedPackage(item.attachmentId);
            }

            // Any exception here or in the native calls is swallowed, so nothing is shown.
            RedPackageWrapper.getInstance().showRedPackageDetail(activity, item, tag);
        } catch (Exception e) {

        }
    }
}
