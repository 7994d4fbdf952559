/*
 * Fetches a chat configuration JSON over HTTP and applies it to the SDK's managers. queryConfig
 * builds a signed GET URL from the current url and the signed-in user, runs the call
 * synchronously, and unwraps the response's data object. Along the way it records an outcome code
 * in errCode and diagnostic fields in uploadParams, which subclasses read for reporting.
 * Subclasses choose when to query and against which url, via setUrl. They pass the returned object
 * to the static parseConfig, which pushes each recognised section into its manager in a fixed
 * order and reports success as a boolean.
 */
package com.dalrolio.chatservice.config.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.debug.ChatDebugManager;
import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.DotLog;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.chatui.mamager.model.AllianceConfig;
import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.config.AutoTranslateConfig;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.config.CustomItemManager;
import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.net.WebSocketUrlManager;
import com.dalrolio.chatservice.translate.TranslateHelper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class BaseConfigImpl implements ConfigInterface {
    private static final String TAG = "BaseConfigImpl";
    protected String url;
    /**
     * Outcome of the last query: the HTTP status when the server answered with a usable body or an
     * error status, 408 on socket timeout, -1 on any other exception, -2 for a null response, and
     * 1 when the body was empty or its code was not 1.
     */
    protected int errCode;
    /**
     * Rebuilt by every queryConfig call, so it holds only the request url and failure details of
     * the latest attempt.
     */
    protected JSONObject uploadParams;
    private static final String DATA = "data";
    private static final String MESSAGE = "message";
    private static final String CODE = "code";
    /**
     * Expected value of the body's code field; also reused as errCode when the body carries no
     * usable data.
     */
    private static final int RESULT_OK = 1;
    /**
     * Set before the request is sent, so the full url with its query parameters is kept even when
     * the call fails.
     */
    protected HttpUrl httpUrl;

    BaseConfigImpl(String url) {
        this.url = url;
    }

    @Override
    public void initConfig() {
        queryConfig();
    }


    /**
     * 不抛错误
     */
    protected JSONObject queryConfig() {
        SDKLog.d(TAG, "queryConfig start.");
        uploadParams = new JSONObject();
        JSONObject result = null;
        // Any exception from building the url, running the call or parsing the body lands in the
        // catch below, so callers only ever see a null result plus errCode and uploadParams.
        try {
            httpUrl = getQueryUrl();
            uploadParams.put("url", httpUrl.toString());
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .get()
                    .build();
            // execute is synchronous, so this blocks the calling thread until the server answers
            // or the client's timeouts fire.
            Response response = HttpManager.getInstance().getHttpClient().newCall(request).execute();
            try {
                result = parseResult(response);
            } finally {
                // Closing in finally releases the connection even when parseResult throws, for
                // example on malformed JSON.
                if (response != null) {
                    response.close();
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryConfig error:", e);
            try {
                if (e instanceof SocketTimeoutException) {
                    // A timeout is told apart only in errCode; uploadParams records -1 for every
                    // exception, with the exception message beside it.
                    errCode = 408;
                } else {
                    errCode = -1;
                }
                uploadParams.put("errorCode", -1);
                uploadParams.put(MESSAGE, e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    protected HttpUrl getQueryUrl() {
        // HttpUrl.parse returns null for a url it cannot parse; the resulting exception on the
        // next line is caught by queryConfig.
        HttpUrl baseUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = baseUrl.newBuilder();
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        // Without a current user the base url is sent unchanged, with no appId, userId, sign or
        // time parameters.
        if (userInfo != null) {
            builder.addQueryParameter("appId", WebSocketManager.getAppId());
            builder.addQueryParameter("userId", userInfo.uid);
            // One timestamp feeds both the sign and the time parameter, so the sign covers exactly
            // the values sent beside it.
            final String time = String.valueOf(System.currentTimeMillis());
            builder.addQueryParameter("sign", getSign(WebSocketManager.getAppId(), userInfo.uid, time));
            builder.addQueryParameter("time", time);
        }
        return builder.build();
    }

    protected String getUrl() {
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }


    private String getSign(String appId, String uid, String time) {
        StringBuffer sb = new StringBuffer();
        // Keys and values are joined without separators in the order appId, time, userId; for
        // appId "a1", time "1000" and uid "u7" the hashed text is "appIda1time1000userIdu7".
        sb.append("appId").append(appId).append("time").append(time).append("userId").append(uid);
        return TranslateHelper.MD5.getMD5Str(sb.toString());
    }

    /**
     * Returns the data object only when the HTTP call succeeded and the body's code equals 1;
     * every other path returns null. For example, a 200 reply with code 1 gives errCode 200 and
     * the inner data, a 200 reply with code 0 gives errCode 1 plus dataIsNull, and a 500 reply
     * gives errCode 500 with the status message.
     */
    private JSONObject parseResult(Response response) throws Exception {
        if (response == null) {
            errCode = -2;
            uploadParams.put("errorCode", -2);
            return null;
        }
        if (response.isSuccessful()) {
            if (response.body() == null) {
                errCode = RESULT_OK;
                uploadParams.put("dataIsNull", 1);
                return null;
            }
            // string() consumes the one-shot body, so it cannot be read a second time.
            String result = response.body().string();
            if (TextUtils.isEmpty(result)) {
                errCode = RESULT_OK;
                uploadParams.put("dataIsNull", 1);
                return null;
            }
            SDKLog.d(TAG, "result:" + result);
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt(CODE);
            if (code == RESULT_OK) {
                errCode = response.code();
                // getJSONObject throws when data is missing or not an object; queryConfig then
                // catches it and sets errCode to -1.
                return jsonObject.getJSONObject(DATA);
            }
            errCode = RESULT_OK;
            uploadParams.put("dataIsNull", 1);
        } else {
            errCode = response.code();
            uploadParams.put("httpStatusCode", errCode);
            uploadParams.put(MESSAGE, response.message());
        }
        return null;
    }


    /**
     * URLs, chat settings and auto-translate are parsed unconditionally, every other section only
     * when its key is present. The first exception stops the walk and returns false, while
     * sections already applied stay applied.
     */
    public static boolean parseConfig(JSONObject json) {
        try {
            if (json == null) {
                // Throwing here sends a null input through the same log-and-return-false path as
                // any other parse failure.
                throw new NullPointerException("Json is null!!!");
            }
            WebSocketUrlManager.parse(json);
            ChatSetting chatSetting = ChatSetting.parse(json);
            ConfigManager.getInstance().setChatSetting(chatSetting);
            AutoTranslateConfig config = AutoTranslateConfig.parse(json);
            ConfigManager.getInstance().setAutoTranslateConfig(config);

            if (json.has("userSetting")) {
                JSONObject userSetting = json.getJSONObject("userSetting");
                // getBoolean throws when isAlliancePush is absent or not boolean, which fails the
                // whole parse.
                boolean isAlliancePush = userSetting.getBoolean("isAlliancePush");
                ConfigManager.getInstance().getUserSetting().setAlliancePush(isAlliancePush);
            }

            if (json.has("languageFilter")) {
                JSONObject filterJson = json.getJSONObject("languageFilter");
                // Both maps act as sets keyed by the value itself, so repeated languages or
                // channel types collapse into one entry.
                Map<String, String> whiteListMap = new HashMap<>();
                if (filterJson.has("whiteList")) {
                    final JSONArray whiteListArray = filterJson.getJSONArray("whiteList");
                    if (whiteListArray != null) {
                        String language;
                        for (int i = 0; i < whiteListArray.length(); i++) {
                            language = whiteListArray.getString(i);
                            whiteListMap.put(language, language);
                        }
                    }
                }
                Map<Integer, Integer> channelTypeMap = new HashMap<>();
                if (filterJson.has("channelType")) {
                    final JSONArray channelTypeArray = filterJson.getJSONArray("channelType");
                    if (channelTypeArray != null) {
                        int channelType;
                        for (int i = 0; i < channelTypeArray.length(); i++) {
                            channelType = channelTypeArray.getInt(i);
                            channelTypeMap.put(channelType, channelType);
                        }
                    }
                }
                MaskWordManager.initMaskWord(whiteListMap, channelTypeMap);
            }

            if (json.has("showOrder")) {
                JSONObject customJson = json.getJSONObject("showOrder");
                if (customJson.has("chatMoreCell")) {
                    // A chatMoreCell that is not an array yields an empty order list; an inner
                    // element that is not an array makes getJSONArray throw.
                    JSONArray customArray = customJson.optJSONArray("chatMoreCell");
                    List<List<String>> orderList = new ArrayList<>();
                    if (customArray != null) {
                        JSONArray jsonArray;
                        for (int i = 0; i < customArray.length(); i++) {
                            jsonArray = customArray.getJSONArray(i);
                            List<String> list = new ArrayList<>();
                            if (jsonArray != null) {
                                for (int n = 0; n < jsonArray.length(); n++) {
                                    list.add(jsonArray.getString(n));
                                }
                            }
                            orderList.add(list);
                        }
                    }
                    CustomItemManager.getInstance().setCustomSort(orderList);
                }
            }

            if (json.has("purification")) {
                JSONObject purificationJson = json.optJSONObject("purification");
                if (purificationJson != null) {
                    String content = purificationJson.optString("enterChatViewTip");
                    // frequency defaults to -1 when absent.
                    int times = purificationJson.optInt("frequency", -1);
                    MaskWordManager.setDialogConfig(content, times);
                }
            }

            if (json.has("launchVideo")) {
                JSONObject launchVideo = json.optJSONObject("launchVideo");
                if (launchVideo != null) {
                    // optString gives an empty string for a missing url or md5, and that value is
                    // still passed to the download.
                    String videoUrl = launchVideo.optString("url");
                    String md5 = launchVideo.optString("md5");
                    VideoManager.getInstance().getSplashManager().downloadSplashVideo(videoUrl, md5);

                    String skipIconUrl = launchVideo.optString("skipIconUrl");
                    VideoManager.getInstance().getSplashManager().setSplashSkipUrl(skipIconUrl);

                    int intervalType = launchVideo.optInt("intervalType");
                    int intervalValue = launchVideo.optInt("intervalValue");
                    VideoManager.getInstance().getSplashManager().setStrategy(intervalType, intervalValue);
                }
            }

            if (json.has("log")) {
                JSONObject logJson = json.optJSONObject("log");
                // SDKLog，客户端log
                int sdkLogLevel = logJson.optInt("androidLogLevel", 5);
                SDKLog.d(TAG, "androidLogLevel:" + sdkLogLevel);
                SDKLog.setLevel(sdkLogLevel);
                // DotLog，客户端报日志的level
                int dotLogLevel = logJson.optInt("androidDotLevel", 7);
                DotLog.getInstance().setLevel(dotLogLevel);
                DotLog.getInstance().setTag(logJson.optJSONArray("androidDotTagArray"));
                //debugLog
                int debugDbVersion = logJson.optInt("androidDebugDBVersion", 0);
                ChatDebugManager.setDBUploadVersion(debugDbVersion);
            } else {
                // Without a log section the SDK log level is still reset to 5.
                SDKLog.setLevel(5);
            }

            if (json.has("emoji")) {
                JSONObject emojiJson = json.optJSONObject("emoji");
                int currentVersion = emojiJson.optInt("version");
                int redPointShowTimes = emojiJson.optInt("redPointShowTimes");
                EmojiManager.getInstance().setConfig(currentVersion, redPointShowTimes);
            }

            if (json.has("redEnvelope")) {
                JSONObject redPackageJson = json.optJSONObject("redEnvelope");
                int minCount = redPackageJson.optInt("minCount", 10);
                int maxCount = redPackageJson.optInt("maxCount", 50);
                int expireTimeInterval = redPackageJson.optInt("expireTimeInterval", 24);
                // Unlike the fields above, a missing defaultShowGiftPacketId stays null rather
                // than becoming an empty string.
                String defaultShowGiftPacketId = redPackageJson.optString("defaultShowGiftPacketId", null);
                RedPackageManager.getInstance().setRedPackage(minCount, maxCount, expireTimeInterval, defaultShowGiftPacketId);

                Set<String> requireAllianceIdInSet = new HashSet<>();
                // Each alliance requirement defaults to -1 or -1.0 when absent.
                int requireAllianceMemberCount = redPackageJson.optInt("requireAllianceMemberCount", -1);
                int requirePlayerAllianceRank = redPackageJson.optInt("requirePlayerAllianceRank", -1);
                double requireAllianceCreateTime = redPackageJson.optDouble("requireAllianceCreateTime", -1.0);
                double requirePlayerJoinAllianceTime = redPackageJson.optDouble("requirePlayerJoinAllianceTime", -1.0);

                JSONArray requireAllianceIdInArray = redPackageJson.optJSONArray("requireAllianceIdInArray");
                if (requireAllianceIdInArray != null && requireAllianceIdInArray.length() > 0) {
                    String id;
                    for (int i = 0; i < requireAllianceIdInArray.length(); i++) {
                        // Entries that yield null are skipped, and repeated ids collapse in the
                        // set.
                        id = requireAllianceIdInArray.optString(i, null);
                        if (id != null) {
                            requireAllianceIdInSet.add(id);
                        }
                    }
                }
                AllianceConfig allianceConfig = new AllianceConfig(requireAllianceIdInSet, requireAllianceMemberCount, requirePlayerAllianceRank, requireAllianceCreateTime, requirePlayerJoinAllianceTime);
                RedPackageManager.getInstance().setAllianceConfig(allianceConfig);
            }

            //单条消息输入限制字数
            if (json.has("sendMessageLimit")) {
                JSONObject characterCountJson = json.optJSONObject("sendMessageLimit");
                // characterCount defaults to -1 when absent.
                MessageLimitHelper.setLimit(characterCountJson.optInt("characterCount", -1));
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "parse error", e);
            return false;
        }
        return true;
    }

}
