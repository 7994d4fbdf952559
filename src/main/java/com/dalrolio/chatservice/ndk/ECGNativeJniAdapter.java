/*
 * Declares the native functions through which the Java side reports events to the game and reads
 * its state. The events cover chat init, ping results, AdMob load and play results, rewards, red
 * packages, image saving, payment and real-name checks. Their bodies live in the game's native
 * library, so every signature here must match a native symbol, or a call fails at run time. The
 * one Java method, runOnGLThread, finds the game activity's public runOnGLThread method by
 * reflection and passes it a Runnable. ECGNativeJniWrapper keeps its own cached version of the
 * same lookup and wraps several of these natives with it.
 */
package com.dalrolio.chatservice.ndk;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;

import java.lang.reflect.Method;

/**
 * native接口java实现类, 命名规则: 前缀都需要加上ECG
 */
public class ECGNativeJniAdapter {

    private static final String TAG = "ECGNativeJniAdapter";
    /**
     * 聊天初始化完成给游戏服务器发送请求
     */
    public static native void notifyGameChatInitFinish();

    /**
     * 给服务器发送Ping IP列表结果
     * @param results
     */
    public static native void notifyIPPingCostTime(String results, int ipFlag);

    /**
     * AdMob视频加载完成
     * @param advertiseUnitId   广告UintId
     */
    public static native void onAdMobLoadFinish(String advertiseUnitId);

    /**
     * AdMob视频播放完成
     * @param advertiseUnitId   广告UintId
     * @param isPlayResult      是否播放成功
     * @param reason            原因
     */
    public static native void onAdMobPlayFinish(String advertiseUnitId, int isPlayResult, int reason);

    /**
     * 看完广告后奖励用户
     */
    public static native void rewardUserAfterPlayAdvertise();

    /**
     * 播放插屏激励广告完成回调
     *
     * @param reason
     * @param unlockReqType
     */
    public static native void playInsideRewerdVideoFinishCallBack(int reason, int unlockReqType);

    /**
     * 获取是否是VN审核服
     * @return
     */
    public static native boolean isVnAuditVersion();

    /**
     * 是否允许推送
     * @return
     */
    public static native boolean isAllowAllianceChatPush();

    /**
     * 获取联盟信息
     * @return
     */
    public static native String getAllianceInfo();

    /**
     * 设置分享地址下载完的邀请码和平台
     * @param invitationCode
     * @param platformName
     */
    public static native void setInvitationCodeAndPlatform(String invitationCode, String platformName);

    /**
     * 是否是中国平台
     * @return
     */
    public static native boolean isChinaPlatForm();

    /**
     * 设置跳转界面Uri参数
     * @param param
     */
    public static native void setParamStrFromShareUrl(String param);

    /**
     * 支付相关
     * @param priceKey
     * @param priceType
     * @param channelId
     * @param externalId
     * @return
     */
    public static native boolean callPayment(String priceKey, int priceType, int channelId, String externalId);

    /**
     * Returns a string from the native side; the Java stub of the same name in ECGNativeJniWrapper
     * returns null instead of calling this.
     */
    public static native String getRedEnvelopePayData();

    public static native String getWebViewActivityCenterPlayerParam();

    /**
     * The stub of this name in ECGNativeJniWrapper returns 0 without reaching native code.
     */
    public static native int getUserCanBuyRedEnvelopeNum();

    /**
     * 获取OSS上传文件一些需要md5的参数
     * @return
     */
    public static native String getAudioUploadParamMd5(String oldmd5, String filePath, String serverTime, String webtoken);

    /**
     * 红包相关
     * @param packageUuid
     */
    public static native void pickRedPackage(String packageUuid);
    /**
     * ECGNativeJniWrapper calls this on the GL thread and waits at most five seconds for it,
     * mapping a missing result to 0.
     */
    public static native int getRedPackageExpireTime(String packageUuid);
    /**
     * ECGNativeJniWrapper posts this call to the GL thread and does not wait for it.
     */
    public static native void viewRedPackage(String packageUuid);

    /**
     * 图片相关
     * @param result
     */
    public static native void saveImageToPhotoAlbumResult(boolean result);

    /**
     * 实名认证
     * @param cardId
     * @param name
     * @param age
     */
    public static native void authNameAndIdCard(String cardId, String name, int age);

    /**
     * 获取实名认证状态
     * @return
     */
    public static native boolean isRealNameAuth();

    /**
     * 通知游戏开机视频可以播放
     */
    public static native void playLaunchVideoFinish();

    /**
     * 设置推送开关
     * @param pushId
     * @param pushState
     */
    public static native void setPushSettingSwitch(int pushId, boolean pushState);

    /**
     * 获取推送开动
     * @param pushId
     * @return
     */
    public static native boolean getPushSettingSwitch(int pushId);

    /**
     * 游戏是否处于跨服状态
     */
    public static native boolean isCrossServerNow();


    /**
     * 游戏打开跨服设置界面
     */
    public static native void showCrossServiceSetting(String url);

    /**
     * 游戏开机视频上报曝光埋点
     */
    public static native void startPlayLaunchVideo();

    /**
     * The wrapper stub of the same name is empty and never forwards here.
     */
    public static native void webViewCloseNotificationGame();

    /**
     *  从glthread执行方法
     */
    public static void runOnGLThread(Runnable runnable){
        // Every exception, including reflection errors and InvocationTargetException from the
        // invoked method, ends in the catch below and is only logged, so the caller never learns
        // whether the runnable was handed over.
        try {
            Activity gameActivity = UIManager.getGameActivity();
            // A missing or finishing activity makes the call a logged no-op; the runnable is
            // dropped.
            if(gameActivity == null || gameActivity.isFinishing()){
                SDKLog.d(TAG, "Game activity is null or finish!");
                return;
            }

            // The lookup is repeated on every call, with nothing cached, and getMethods also
            // returns inherited public methods.
            Method[] methods = gameActivity.getClass().getMethods();
            for (Method method : methods) {
                // The loop has no break, so each public method with this name is invoked with the
                // same runnable.
                if (method.getName().equals("runOnGLThread")) {
                    SDKLog.d(TAG, "runOnGLThread");
                    method.invoke(gameActivity,runnable);
                }
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "runOnGLThread", e);
        }
    }
}
