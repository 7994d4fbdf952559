/* The chat service's calls into the game (com.dalrolio.chatservice.ndk.ECGNativeJniAdapter): see engine.h. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_notifyGameChatInitFinish(JNIEnv *env, jclass clazz) {
    engine_call(env, "notifyGameChatInitFinish", NULL);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_notifyIPPingCostTime(JNIEnv *env, jclass clazz, jstring results, jint ipFlag) {
    jobjectArray args = engine_args(env, 2);
    engine_arg(env, args, 0, results);
    engine_arg(env, args, 1, engine_int(env, ipFlag));
    engine_call(env, "notifyIPPingCostTime", args);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_onAdMobLoadFinish(JNIEnv *env, jclass clazz, jstring advertiseUnitId) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, advertiseUnitId);
    engine_call(env, "onAdMobLoadFinish", args);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_onAdMobPlayFinish(JNIEnv *env, jclass clazz, jstring advertiseUnitId, jint isPlayResult, jint reason) {
    jobjectArray args = engine_args(env, 3);
    engine_arg(env, args, 0, advertiseUnitId);
    engine_arg(env, args, 1, engine_int(env, isPlayResult));
    engine_arg(env, args, 2, engine_int(env, reason));
    engine_call(env, "onAdMobPlayFinish", args);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_rewardUserAfterPlayAdvertise(JNIEnv *env, jclass clazz) {
    engine_call(env, "rewardUserAfterPlayAdvertise", NULL);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_playInsideRewerdVideoFinishCallBack(JNIEnv *env, jclass clazz, jint reason, jint unlockReqType) {
    jobjectArray args = engine_args(env, 2);
    engine_arg(env, args, 0, engine_int(env, reason));
    engine_arg(env, args, 1, engine_int(env, unlockReqType));
    engine_call(env, "playInsideRewerdVideoFinishCallBack", args);
}

JNIEXPORT jboolean JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_isVnAuditVersion(JNIEnv *env, jclass clazz) {
    return engine_as_bool(env, engine_call(env, "isVnAuditVersion", NULL));
}

JNIEXPORT jboolean JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_isAllowAllianceChatPush(JNIEnv *env, jclass clazz) {
    return engine_as_bool(env, engine_call(env, "isAllowAllianceChatPush", NULL));
}

JNIEXPORT jstring JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_getAllianceInfo(JNIEnv *env, jclass clazz) {
    return engine_as_string(env, engine_call(env, "getAllianceInfo", NULL));
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_setInvitationCodeAndPlatform(JNIEnv *env, jclass clazz, jstring invitationCode, jstring platformName) {
    jobjectArray args = engine_args(env, 2);
    engine_arg(env, args, 0, invitationCode);
    engine_arg(env, args, 1, platformName);
    engine_call(env, "setInvitationCodeAndPlatform", args);
}

JNIEXPORT jboolean JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_isChinaPlatForm(JNIEnv *env, jclass clazz) {
    return engine_as_bool(env, engine_call(env, "isChinaPlatForm", NULL));
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_setParamStrFromShareUrl(JNIEnv *env, jclass clazz, jstring param) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, param);
    engine_call(env, "setParamStrFromShareUrl", args);
}

JNIEXPORT jboolean JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_callPayment(JNIEnv *env, jclass clazz, jstring priceKey, jint priceType, jint channelId, jstring externalId) {
    jobjectArray args = engine_args(env, 4);
    engine_arg(env, args, 0, priceKey);
    engine_arg(env, args, 1, engine_int(env, priceType));
    engine_arg(env, args, 2, engine_int(env, channelId));
    engine_arg(env, args, 3, externalId);
    engine_call(env, "callPayment", args);
    /* a plain engine has no store: it takes no payment and tells the chat so, as the game does */
    jclass chat = (*env)->FindClass(env, "com/dalrolio/chatservice/ndk/ECGNaviteAdapter");
    (*env)->CallStaticVoidMethod(env, chat, (*env)->GetStaticMethodID(env, chat, "notifyPayResult", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, "{\"status\":1,\"errorMsg\":\"Not paid\"}"));
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_getRedEnvelopePayData(JNIEnv *env, jclass clazz) {
    return engine_as_string(env, engine_call(env, "getRedEnvelopePayData", NULL));
}

JNIEXPORT jstring JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_getWebViewActivityCenterPlayerParam(JNIEnv *env, jclass clazz) {
    return engine_as_string(env, engine_call(env, "getWebViewActivityCenterPlayerParam", NULL));
}

JNIEXPORT jint JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_getUserCanBuyRedEnvelopeNum(JNIEnv *env, jclass clazz) {
    return engine_as_int(env, engine_call(env, "getUserCanBuyRedEnvelopeNum", NULL));
}

JNIEXPORT jstring JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_getAudioUploadParamMd5(JNIEnv *env, jclass clazz, jstring oldmd5, jstring filePath, jstring serverTime, jstring webtoken) {
    jobjectArray args = engine_args(env, 4);
    engine_arg(env, args, 0, oldmd5);
    engine_arg(env, args, 1, filePath);
    engine_arg(env, args, 2, serverTime);
    engine_arg(env, args, 3, webtoken);
    return engine_as_string(env, engine_call(env, "getAudioUploadParamMd5", args));
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_pickRedPackage(JNIEnv *env, jclass clazz, jstring packageUuid) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, packageUuid);
    engine_call(env, "pickRedPackage", args);
}

JNIEXPORT jint JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_getRedPackageExpireTime(JNIEnv *env, jclass clazz, jstring packageUuid) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, packageUuid);
    return engine_as_int(env, engine_call(env, "getRedPackageExpireTime", args));
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_viewRedPackage(JNIEnv *env, jclass clazz, jstring packageUuid) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, packageUuid);
    engine_call(env, "viewRedPackage", args);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_saveImageToPhotoAlbumResult(JNIEnv *env, jclass clazz, jboolean result) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, engine_bool(env, result));
    engine_call(env, "saveImageToPhotoAlbumResult", args);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_authNameAndIdCard(JNIEnv *env, jclass clazz, jstring cardId, jstring name, jint age) {
    jobjectArray args = engine_args(env, 3);
    engine_arg(env, args, 0, cardId);
    engine_arg(env, args, 1, name);
    engine_arg(env, args, 2, engine_int(env, age));
    engine_call(env, "authNameAndIdCard", args);
}

JNIEXPORT jboolean JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_isRealNameAuth(JNIEnv *env, jclass clazz) {
    return engine_as_bool(env, engine_call(env, "isRealNameAuth", NULL));
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_playLaunchVideoFinish(JNIEnv *env, jclass clazz) {
    engine_call(env, "playLaunchVideoFinish", NULL);
}

/* The push settings the game is given, by push id (0..63), kept for getPushSettingSwitch. */
static jboolean push_settings[64];

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_setPushSettingSwitch(JNIEnv *env, jclass clazz, jint pushId, jboolean pushState) {
    jobjectArray args = engine_args(env, 2);
    engine_arg(env, args, 0, engine_int(env, pushId));
    engine_arg(env, args, 1, engine_bool(env, pushState));
    engine_call(env, "setPushSettingSwitch", args);
    if (pushId >= 0 && pushId < 64) push_settings[pushId] = pushState;
}

JNIEXPORT jboolean JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_getPushSettingSwitch(JNIEnv *env, jclass clazz, jint pushId) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, engine_int(env, pushId));
    engine_call(env, "getPushSettingSwitch", args);
    return pushId >= 0 && pushId < 64 ? push_settings[pushId] : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_isCrossServerNow(JNIEnv *env, jclass clazz) {
    return engine_as_bool(env, engine_call(env, "isCrossServerNow", NULL));
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_showCrossServiceSetting(JNIEnv *env, jclass clazz, jstring url) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, url);
    engine_call(env, "showCrossServiceSetting", args);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_startPlayLaunchVideo(JNIEnv *env, jclass clazz) {
    engine_call(env, "startPlayLaunchVideo", NULL);
}

JNIEXPORT void JNICALL Java_com_dalrolio_chatservice_ndk_ECGNativeJniAdapter_webViewCloseNotificationGame(JNIEnv *env, jclass clazz) {
    engine_call(env, "webViewCloseNotificationGame", NULL);
}
