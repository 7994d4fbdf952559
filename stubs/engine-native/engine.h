/* Stand-in for the native game engine (the C++ engine is not rebuilt here): the JNI functions the
 * project's Java declares native. Each one hands its call to the engine stand-in's Java side,
 * org.cocos2dx.ext.Native.engineCall, which notes it and answers from what the engine was given;
 * with nothing given, a query answers the plain default (false, 0, null). */
#include <jni.h>
#include <stddef.h>

static jobjectArray engine_args(JNIEnv *env, int count) {
    return (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
}

static void engine_arg(JNIEnv *env, jobjectArray args, int index, jobject value) {
    (*env)->SetObjectArrayElement(env, args, index, value);
}

static jobject engine_int(JNIEnv *env, jint value) {
    jclass type = (*env)->FindClass(env, "java/lang/Integer");
    return (*env)->CallStaticObjectMethod(env, type,
            (*env)->GetStaticMethodID(env, type, "valueOf", "(I)Ljava/lang/Integer;"), value);
}

static jobject engine_bool(JNIEnv *env, jboolean value) {
    jclass type = (*env)->FindClass(env, "java/lang/Boolean");
    return (*env)->CallStaticObjectMethod(env, type,
            (*env)->GetStaticMethodID(env, type, "valueOf", "(Z)Ljava/lang/Boolean;"), value);
}

static jobject engine_call(JNIEnv *env, const char *name, jobjectArray args) {
    jclass native = (*env)->FindClass(env, "org/cocos2dx/ext/Native");
    jmethodID call = (*env)->GetStaticMethodID(env, native, "engineCall",
            "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    if (args == NULL) args = engine_args(env, 0);
    return (*env)->CallStaticObjectMethod(env, native, call, (*env)->NewStringUTF(env, name), args);
}

static jboolean engine_as_bool(JNIEnv *env, jobject answer) {
    jclass type = (*env)->FindClass(env, "java/lang/Boolean");
    if (answer == NULL || !(*env)->IsInstanceOf(env, answer, type)) return JNI_FALSE;
    return (*env)->CallBooleanMethod(env, answer, (*env)->GetMethodID(env, type, "booleanValue", "()Z"));
}

static jint engine_as_int(JNIEnv *env, jobject answer) {
    jclass type = (*env)->FindClass(env, "java/lang/Integer");
    if (answer == NULL || !(*env)->IsInstanceOf(env, answer, type)) return 0;
    return (*env)->CallIntMethod(env, answer, (*env)->GetMethodID(env, type, "intValue", "()I"));
}

static jstring engine_as_string(JNIEnv *env, jobject answer) {
    if (answer == NULL || !(*env)->IsInstanceOf(env, answer, (*env)->FindClass(env, "java/lang/String"))) return NULL;
    return (jstring) answer;
}
