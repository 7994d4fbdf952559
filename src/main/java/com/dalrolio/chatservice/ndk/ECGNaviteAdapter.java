/*
 * Static bridge methods that pass the game's requests on to the chat SDK's managers. They cover
 * video playback, feature switches kept in ECGNativeSwitch, messaging, push settings, cross-server
 * groups, AdMob ads, ping, real-name verification, red packages and image saving. Most are
 * one-line delegations. Ad and image results flow back the other way: ad callbacks wrap
 * ECGNativeJniAdapter calls in a Runnable handed to ECGReflectAdapter.runOnGLThread, and the image
 * result goes through ECGNativeJniWrapper. Every public method is static, and the singleton from
 * getInstance carries no state.
 */
package com.dalrolio.chatservice.ndk;

import android.util.Log;

import com.dalrolio.chatservice.admob.AdMobApi;
import com.dalrolio.chatservice.admob.AdMobDot;
import com.dalrolio.chatservice.admob.AdMobManager;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.ImageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.SplashVideoManager;
import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.CrossServiceChatManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.net.PingManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.chatservice.util.GooglePlayStore;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.VibratorHelper;
import com.dalrolio.chatservice.util.VideoPlayer;
import com.dalrolio.chatservice.verify.VerifiedManager;

public class ECGNaviteAdapter {

    private static final String TAG = "ECGNaviteAdapter";

    /**
     * Lazy-holder idiom: the Instance class is initialised on the first call, and class
     * initialisation makes creating the instance thread-safe.
     */
    public static ECGNaviteAdapter getInstance() {
        return Instance.instance;
    }

    private ECGNaviteAdapter() {
    }

    /**
     * 设置地址
     *
     * @param url 视频路径
     * @param x   x坐标
     * @param y   y坐标
     * @param w   宽度
     * @param h   高度
     */
    public static void playVideo(String url, float x, float y, float w, float h) {
        // A null url is logged as an empty string, but the null itself is still passed to
        // VideoPlayer.
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug", "playVideo" + " url:" + (null == url ? "" : url) +
                ", x:" + x + ", y:" + y + ", w:" + w + ", h:" + h);

        VideoPlayer.playVideo(url, x, y, w, h);
    }

    /**
     * 停止播放视频
     */
    public static void stopVideo() {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug");

        VideoPlayer.stopVideo();
    }

    /**
     * AI格式化聊天内容开关
     *
     * @param disable true:关闭 false:开启
     */
    public static void setFormatMessageDisable(boolean disable) {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug", "enable", disable);
        // Stored as given in a static field read elsewhere; true turns AI formatting off.
        ECGNativeSwitch.sFormatMessageDisable = disable;
    }

    /**
     * 朋友圈裁剪和翻译开关
     *
     * @param cropDisable      true:关闭 false:开启
     * @param translateDisable true:关闭 false:开启
     */
    public static void setTimeLineDisable(boolean cropDisable, boolean translateDisable) {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug", "cropDisable", cropDisable, "translateDisable", translateDisable);
        // Both timeline flags are always written together, so changing one means passing the
        // current value of the other.
        ECGNativeSwitch.sTimeLineCropDisable = cropDisable;
        ECGNativeSwitch.sTimeLineTranslateDisable = translateDisable;
    }


    /**
     * 朋友圈评论区优化关闭开关
     *
     * @param disable false:不关闭 true:关闭
     */
    public static void setCommentOptDisable(boolean disable) {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug", "disable", disable);
        // Same polarity as the other disable setters: true turns the comment optimisation off.
        ECGNativeSwitch.sTimeLineCommentOptDisable = disable;
    }

    /**
     * 聊天保存图片开关
     *
     * @param enable true:开启 false:关闭
     */
    public static void setScreenShotEnable(boolean enable) {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug", "enable", enable);
        // Opposite polarity to the disable setters: true turns screenshot saving on.
        ECGNativeSwitch.sScreenShotEnable = enable;
    }

    /**
     * 红包消息开关
     *
     * @param enable true:开启 false:关闭
     */
    public static void setEnvelopeMessageEnable(boolean enable) {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug", "enable", enable);
        // true turns red-package messages on.
        ECGNativeSwitch.sEnvelopeMessageEnable = enable;
    }

    /**
     * 跳转谷歌应用去评论
     *
     * @return
     */
    public static boolean jumpAppStoreToComment() {
        return GooglePlayStore.jumpAppStoreToComment();
    }

    /**
     * 显示complain界面
     */
    public static void showComplaintView() {
        GooglePlayStore.showComplaintDialog();
    }

    /**
     * 发送普通消息
     *
     * @param chatId
     * @param message
     */
    public static void singleChatSendMessageToUser(String chatId, String message, String chatContentId) {
        // The arguments go to the WebSocket manager unchanged, including chatContentId.
        WebSocketManager.getInstance().singleChatSendMessageToUser(chatId, message, chatContentId);
    }

    /**
     * 接入侧初始化聊天功能开关
     *
     * @param context context
     */
    public static void initSwitch(Object context) {
        // The context arrives typed as Object and is forwarded unchecked to ChatServiceManager.
        ChatServiceManager.initChatService(context);
    }

    /**
     * 抖动反馈
     *
     * @param type 类型
     */
    public static void feedbackWithType(int type) {
        VibratorHelper.feedbackWithType(type);
    }

    /**
     * 翻译
     *
     * @param text
     * @param chatTag
     * @param tag
     */
    public static void translate(String text, final String chatTag, String tag) {
        TranslateHelper.translate(text, chatTag, tag);
    }

    /**
     * 更改推送权限
     *
     * @param indx  配置id
     * @param value 0OFF 1ON
     */
    public static void changePushStatus(int indx, int value) {
        // 8: 联盟聊天推送
        if (indx == 8) {
            // Any nonzero value enables alliance push, so 1 and 2 both give true; calls with any
            // indx other than 8 change nothing.
            ConfigManager.getInstance().getUserSetting().setAlliancePush(value != 0);
        }
    }

    /**
     * 创建跨服群聊
     *
     * @param serverAdId     跨服广告道具uuid
     * @param systemMessage  进行沟通的自定义消息
     * @param name           进行沟通的内容
     */
    public static void createJoinServiceGroupChat(String serverAdId, String systemMessage, String name) {
        // The arguments are reordered: createGroup takes systemMessage first and serverAdId
        // second, unlike this method's own parameter order.
        CrossServiceChatManager.getInstance().createGroup(systemMessage, serverAdId, name);
    }

    /**
     * 申请加入跨服群聊
     *
     * @param name    进行沟通的内容
     * @param groupId 跨服群聊邀请码
     */
    public static void joinApplyJoinServiceGroupChat(String name, String groupId) {
        // Also reordered: joinGroup takes the group id first and the text second.
        CrossServiceChatManager.getInstance().joinGroup(groupId, name);
    }

    /**
     * switch变化
     */
    public static void notifyUserSettingSwitchChange(String switchKey, boolean switchStatus) {
        SDKLog.d(TAG, "switchKey:" + switchKey + "switchStatus:" + switchStatus);
        // Every switch is stored in SwitchManager first; the two chat-style keys then also rebuild
        // the chat UI.
        SwitchManager.setNativeSwitch(switchKey, switchStatus);

        // 单独设置新样式开关
        if ("new_chat_setting".equals(switchKey) ||
                "new_chat_setting_android".equals(switchKey)) {
            // Either key, the general one or the Android one, applies the same status, so
            // whichever arrives last decides the style.
            ChatUIManager.getInstance().setChatUI(switchStatus);
        }
    }

    /**
     * 设置Google广告应用Id
     */
    public static void initConfigGoogleMobileAds(String googleAppId) {
        SDKLog.d(TAG, "initConfigGoogleMobileAds");
        // Uses the single-argument initAdMob overload with no load listener, unlike initAdMob
        // below, which reports the load result.
        AdMobManager.getInstance().initAdMob(googleAppId);
    }

    /************************************************************************* 广告 start **********************************************************************************/
    /**
     * 是否可以播放视频广告
     *
     * @return
     */
    public static boolean isCanPlayGoogleAds() {
        // Uses the overload without a unit id; isCanShowAdMob below checks one specific unit.
        boolean canPlay = AdMobManager.getInstance().isCanShowAdMob();
        SDKLog.d(TAG, "isCanShowAdMob:" + canPlay);
        return canPlay;
    }

    /**
     * 播放激励广告
     */
    public static void playGoogleAdvertise() {
        AdMobManager.getInstance().showAdMob(UIManager.getGameActivity(), new AdMobApi.OnPlayListener() {
            @Override
            public void onPlayResult(String advertiseUnitId, final boolean isPlayResult, int reason) {
                ECGReflectAdapter.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the reward call runs before the finish callback; on failure
                        // only the callback runs, with 0. The reason from AdMob is not forwarded,
                        // and the second argument is always 1.
                        if (isPlayResult) {
                            ECGNativeJniAdapter.rewardUserAfterPlayAdvertise();
                        }
                        ECGNativeJniAdapter.playInsideRewerdVideoFinishCallBack(isPlayResult ? 1 : 0, 1);
                    }
                });
            }
        });
    }

    /**
     * 初始化AdMob
     *
     * @param advertiseUnitId 广告UintId
     */
    public static void initAdMob(final String advertiseUnitId) {
        // Taken before the load starts, so the reported duration covers the whole load; for
        // example, a start at 1000 ms and a result at 3500 ms reports 2500 ms.
        final long startTime = System.currentTimeMillis();
        AdMobDot.adMobInit(advertiseUnitId);
        AdMobManager.getInstance().initAdMob(advertiseUnitId, new AdMobApi.OnLoadListener() {
            @Override
            public void onLoadResult(final String advertiseUnitId, boolean result, int errorCode) {
                SDKLog.d(TAG, "onLoadResult unitId:" + advertiseUnitId + ", result:" + result + ", errorCode:" + errorCode);

                // Only successful loads notify the native side; a failure is recorded only through
                // AdMobDot.
                if (result) {
                    ECGReflectAdapter.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            ECGNativeJniAdapter.onAdMobLoadFinish(advertiseUnitId);
                        }
                    });
                }
                // Runs for both outcomes, right after the runnable is handed over, so the report
                // does not wait for the native call.
                AdMobDot.adMobIniResult(advertiseUnitId, result, System.currentTimeMillis() - startTime, errorCode);
            }
        });
    }

    /**
     * 判断是否可以播放
     *
     * @param advertiseUnitId 广告UintId
     * @return
     */
    public static boolean isCanShowAdMob(String advertiseUnitId) {
        boolean canShow = AdMobManager.getInstance().isCanShowAdMob(advertiseUnitId);
        SDKLog.d(TAG, "isCanShowAdMob:" + canShow + ", unitId:" + advertiseUnitId);
        return canShow;
    }

    /**
     * 显示AdMob广告
     *
     * @param advertiseUnitId 广告UintId
     */
    public static void showAdMob(final String advertiseUnitId) {
        AdMobDot.adMobPlay(advertiseUnitId);
        AdMobManager.getInstance().showAdMob(UIManager.getGameActivity(), advertiseUnitId, new AdMobApi.OnPlayListener() {
            @Override
            public void onPlayResult(final String advertiseUnitId, final boolean isPlayResult, final int reason) {
                ECGReflectAdapter.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The play result is mapped to 1 or 0 and the third argument is always 1;
                        // the actual reason reaches only AdMobDot below.
                        ECGNativeJniAdapter.onAdMobPlayFinish(advertiseUnitId, isPlayResult ? 1 : 0, 1);
                    }
                });
                AdMobDot.adMobPlayResult(advertiseUnitId, isPlayResult, reason);
            }
        });
    }

    /**
     * Ping服务器地址
     * @param ipsString
     */
    public static void initIPPingResponse(String ipsString){
        PingManager.getInstance().queryPingList(ipsString);
    }

    /**
     * 停止Ping服务器
     */
    public static void stopIPPingResponse(){
        PingManager.getInstance().stopPing();
    }

    /**
     * 显示实名认证界面
     * isCanCancel  是否可取消
     */
    public static void showRealNameAuthView(final boolean isCanCancel){
        // When isSplashPlayed returns true, the dialog is deferred to the splash finish listener;
        // otherwise it is shown at once.
        if (VideoManager.getInstance().getSplashManager().isSplashPlayed()) {
            VideoManager.getInstance().getSplashManager().addSplashFinishListener(new SplashVideoManager.Listener() {
                @Override
                public void onSplashFinish() {
                    VerifiedManager.showVerifiedDialog(isCanCancel);
                }
            });
        } else {
            VerifiedManager.showVerifiedDialog(isCanCancel);
        }
    }

    /**
     * 关闭实名认证界面
     */
    public static void closeRealNameAuthView(){
        VerifiedManager.closeVerifiedDialog();
    }

    /**
     * 聊天服务是否已初始化
     */
    public static boolean isCanOpenChat(){
        // Reports whether ChatServiceManager has finished initialising; the game asks this before
        // opening chat.
        boolean isChatInitFinish = ChatServiceManager.hasInitChatService();
        SDKLog.d(TAG, "isCanOpenChat result:" + isChatInitFinish);
        return isChatInitFinish;
    }

    public static boolean doNotPlaylaunchVideoSwitch(){
        // Inverted: returns true when the splash video is disabled.
        return ! VideoManager.getInstance().getSplashManager().isSplashEnable();
    }

    public static void playInsideRewardVideo(String recordId) {
        VideoManager.getInstance().getAdMobManger().playAdMobVideo(recordId);
    }

    public static void sendMessageCommonMethod(String userId) {
        CommonMessageHelper.sendCommonMessage(userId);
    }

    public static String getRecentContactListData(int maxCount) {
        // maxCount is passed to ChannelUtils unchanged, and the whole result string is logged.
        String result = ChannelUtils.getRecentContactListData(maxCount);
        SDKLog.d(TAG, "getRecentContactListData count: " + maxCount + ", result: " + result);
        return result;
    }

    public static void notifyPayResult(String result) {
        SDKLog.d(TAG, "notifyPayResult resultJson: " + result);
        // The payment result JSON is forwarded unparsed to RedPackageManager.
        RedPackageManager.getInstance().notifyPayResult(result);
    }

    public static void notifNativeShowPrompt(String msg, boolean isTouchOutside) {
        NativeDialogHelper.showDialog(msg, true);
    }

    public static void notifRedPacketReceiveDetailData(int packageGetDetail, String json) {
        RedPackageManager.getInstance().notifyRedPackageDetail(packageGetDetail, json);
    }

    /** The game's answer to getRedPackageStatus: the state of the red package the player opened. */
    public static void notifyRedPackageStatus(String redPackageId, int status) {
        RedPackageManager.getInstance().notifyRedPackageStatus(redPackageId, status);
    }

    public static void saveImageToPhotoAlbum(String path) {
        // Uses ChatServiceController.hostActivity as the context; the listener's result goes
        // through ECGNativeJniWrapper, which drops it after logging when no live game activity can
        // take it.
        ImageHelper.insertImage(ChatServiceController.hostActivity, path, new ImageHelper.Listener() {
            @Override
            public void onResult(boolean result) {
                ECGNativeJniWrapper.saveImageToPhotoAlbumResult(result);
            }
        });
    }

    private static class Instance {
        public static final ECGNaviteAdapter instance = new ECGNaviteAdapter();
    }
}
