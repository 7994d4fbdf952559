/*
 * Gives Java callers a few native calls routed through the game's GL thread, plus many stubs that
 * return fixed defaults. The forwarding methods build a Runnable or a FutureTask and pass it to
 * runOnGLThread. runOnGLThread first calls checkGLThread, which fills the shared static cache of
 * the game activity and its reflected runOnGLThread method, then invokes that method. Calls that
 * need a value wait on the FutureTask for up to TIMEOUT seconds and fall back to null, or to 0 for
 * the int. Fire-and-forget calls swallow the IllegalStateException that runOnGLThread throws when
 * nothing can accept the runnable.
 */
package com.dalrolio.chatservice.ndk;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class ECGNativeJniWrapper {

    /**
     * Returns null when there is no live activity or reflected method, when the native call
     * throws, or when no answer comes within five seconds.
     */
    public static String getAllianceInfo() {
        return runOnGLThreadForResult(new Callable<String>() {
            public String call() {
                return ECGNativeJniAdapter.getAllianceInfo();
            }
        });
    }

    /**
     * Returns 0 both when the native side reports 0 and when no value arrives, so callers can't
     * tell these cases apart.
     */
    public static int getRedPackageExpireTime(final String pickId) {
        try {
            Integer result = runOnGLThreadForResult(new Callable<Integer>() {
                public Integer call() {
                    return ECGNativeJniAdapter.getRedPackageExpireTime(pickId);
                }
            });
            // A null Integer from a failed or timed-out wait becomes 0 here, which avoids a
            // NullPointerException from unboxing.
            return (result != null ? result : 0);
        } catch (Exception e) {
            SDKLog.d(TAG, "getRedPackageExpireTime", e);
        }
        return 0;
    }

    /**
     * The catch turns the IllegalStateException from runOnGLThread into a log entry, so the view
     * request is silently dropped when no game activity is available.
     */
    public static void viewRedPackage(final String pickIds){
        try {
            runOnGLThread(new Runnable() {
                public void run() {
                    ECGNativeJniAdapter.viewRedPackage(pickIds);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "viewRedPackage", e);
        }
    }

    public static void pickRedPackage(final String pickIds){
        try {
            runOnGLThread(new Runnable() {
                public void run() {
                    ECGNativeJniAdapter.pickRedPackage(pickIds);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "pickRedPackage", e);
        }
    }

    /**
     * ECGNaviteAdapter.saveImageToPhotoAlbum calls this from its ImageHelper listener, moving the
     * save result onto the GL thread before it reaches native code.
     */
    public static void saveImageToPhotoAlbumResult(final boolean result) {
        try {
            runOnGLThread(new Runnable() {
                public void run() {
                    ECGNativeJniAdapter.saveImageToPhotoAlbumResult(result);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "saveImageToPhotoAlbumResult", e);
        }
    }

    private static <T> T runOnGLThreadForResult(Callable<T> callable){
        try {
            // The FutureTask is both the Runnable posted to the GL thread and the Future this
            // thread waits on.
            FutureTask<T> futureTask = new FutureTask<>(callable);
            runOnGLThread(futureTask);
            // Blocks the calling thread for up to five seconds; a timeout does not cancel the
            // task, so it may still run later on the GL thread with its result discarded.
            return futureTask.get(TIMEOUT, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Timeout, interruption, an exception from the callable, and the IllegalStateException
            // from runOnGLThread all end here and make the method return null.
            SDKLog.d(TAG, "runOnGLThreadForResult", e);
        }
        return null;
    }

    private static void runOnGLThread(Runnable runnable){
        try {
            // Throws when there is no usable activity or method; the catch below then logs it and
            // rethrows, so the caller learns the runnable was dropped.
            checkGLThread();
            if(sGLThreadMethod != null && sGameActivity != null){
                sGLThreadMethod.invoke(sGameActivity, runnable);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "runOnGLThread", e);
            // Wrapping also covers InvocationTargetException from invoke, so an exception thrown
            // inside the activity's method reaches callers as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Refreshes the cached activity only when it is null or finishing; a live cached activity is
     * reused without asking UIManager again.
     */
    private static void checkGLThread(){
        if(sGameActivity == null || sGameActivity.isFinishing()){
            sGameActivity = UIManager.getGameActivity();
        }
        if(sGameActivity == null || sGameActivity.isFinishing()){
            throw new IllegalStateException("GameActivity is null or finish!");
        }
        // The method is resolved once, from the class of the first live activity, and the cached
        // Method stays in use after sGameActivity is replaced.
        if(sGLThreadMethod == null){
            Method[] methods = sGameActivity.getClass().getMethods();
            for (Method method : methods) {
                // The first public method with this name is taken; getMethods returns methods in
                // no fixed order, so when overloads exist, which one is chosen is not fixed.
                if(method != null && GLTHRED_METHOD.equals(method.getName())){
                    sGLThreadMethod = method;
                    break;
                }
            }
        }
        if(sGLThreadMethod == null){
            throw new IllegalStateException("Game GLThread not found!");
        }
    }

    /**
     * 下面是空实现的方法
     */


    public static void rewardUserAfterPlayAdvertise() {}
    /**
     * These methods and the ones above or below in this block do nothing, or return false, null or
     * 0, and never reach ECGNativeJniAdapter.
     */
    public static void notifyGameChatInitFinish() {}
    public static void playLaunchVideoFinish() {}
    public static void onAdMobPlayFinish(String name, int type, int result) {}
    public static void playInsideRewerdVideoFinishCallBack(int type, int resultType) {}
    public static void onAdMobLoadFinish(String name) {}
    public static void startPlayLaunchVideo() {}
    public static boolean isChinaPlatForm() {return false;}
    public static boolean isAllowAllianceChatPush() {return false;}
    public static void setPushSettingSwitch(int type, boolean value) {}
    public static boolean getPushSettingSwitch(int indx) {return false;}
    public static void setInvitationCodeAndPlatform(String data, String data2) {}
    public static void notifyIPPingCostTime(String data, int time) {}
    public static void setParamStrFromShareUrl(String data) {}
    public static boolean isCrossServerNow() {return false;}
    public static boolean callPayment(String data, int orderNumber, int flag, String recharge) {return false;}
    public static String getRedEnvelopePayData() {return null;}
    public static String getWebViewActivityCenterPlayerParam(){return null;}
    public static int getUserCanBuyRedEnvelopeNum() {return 0;}
    public static String getAudioUploadParamMd5(String uploadParam, String voicePath, String curTimeMs, String expiredTimeMs) {return null;}
    public static void webViewCloseNotificationGame() {}
    public static void authNameAndIdCard(String channel, String name, int age) {}
    public static boolean isRealNameAuth() {return false;}
    public static void showCrossServiceSetting(String data) {}
    public static boolean isVnAuditVersion() {return false;}

    /**
     * Shared by all calls and written only by checkGLThread; it holds a static reference to the
     * game activity until a null or finishing check replaces it.
     */
    private static Activity sGameActivity;

    private static Method sGLThreadMethod;

    private static final String GLTHRED_METHOD = "runOnGLThread";

    /**
     * Matches the adapter's tag, so this class's log lines appear under ECGNativeJniAdapter.
     */
    private static final String TAG = "ECGNativeJniAdapter";

    /**
     * Measured in seconds; it bounds how long runOnGLThreadForResult blocks its caller.
     */
    private static final int TIMEOUT = 5;
}
