/* The Facebook helper's calls into the game (org.dalvaria.stac.empire.sns.FBUtil): see engine.h. */
#include "engine.h"

JNIEXPORT void JNICALL Java_org_dalvaria_stac_empire_sns_FBUtil_nativeSetIsLogin(JNIEnv *env, jclass clazz, jboolean isLogin, jstring userId, jstring userName, jstring accessToken) {
    jobjectArray args = engine_args(env, 4);
    engine_arg(env, args, 0, engine_bool(env, isLogin));
    engine_arg(env, args, 1, userId);
    engine_arg(env, args, 2, userName);
    engine_arg(env, args, 3, accessToken);
    engine_call(env, "nativeSetIsLogin", args);
}

JNIEXPORT void JNICALL Java_org_dalvaria_stac_empire_sns_FBUtil_nativeFbDialogResult(JNIEnv *env, jclass clazz, jint result) {
    jobjectArray args = engine_args(env, 1);
    engine_arg(env, args, 0, engine_int(env, result));
    engine_call(env, "nativeFbDialogResult", args);
}
