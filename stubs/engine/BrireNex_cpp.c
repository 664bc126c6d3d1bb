/*
 * Stand-in for libBrireNex_cpp, the native UI engine that draws the app's screens. The engine
 * itself is not rebuilt here: this library implements every native method that the Java side
 * declares, logs each call with its arguments through android.util.Log under the tag
 * "BrireNex_cpp", hands a request's "password" back unchanged for encode/decode, answers
 * nativeGetLegalEquipment with false, and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void logf_(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *msg = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(msg, n + 1, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "BrireNex_cpp");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, d, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
    free(msg);
}

/* Logs a call that takes one string, and an optional prefix of other arguments. */
static void log_string(JNIEnv *env, const char *name, const char *before, jstring s, const char *after) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    logf_(env, "%s(%s%s%s)", name, before, c ? c : "null", after);
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void log_points(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys) {
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *i = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    char *buf = calloc(n * 48 + 1, 1);
    for (jsize k = 0; k < n; k++)
        sprintf(buf + strlen(buf), "%s%d:%g,%g", k ? " " : "", i[k], x[k], y[k]);
    logf_(env, "%s(%s)", name, buf);
    free(buf);
    (*env)->ReleaseIntArrayElements(env, ids, i, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
}

#define RENDERER(name) JNIEXPORT void JNICALL Java_org_BrireNex_lib_Cocos2dxRenderer_##name

RENDERER(nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    logf_(env, "nativeTouchesBegin(%d, %g, %g)", id, x, y);
}
RENDERER(nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    logf_(env, "nativeTouchesEnd(%d, %g, %g)", id, x, y);
}
RENDERER(nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    log_points(env, "nativeTouchesMove", ids, xs, ys);
}
RENDERER(nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    log_points(env, "nativeTouchesCancel", ids, xs, ys);
}
JNIEXPORT jboolean JNICALL Java_org_BrireNex_lib_Cocos2dxRenderer_nativeKeyDown(JNIEnv *env, jclass c, jint key) {
    logf_(env, "nativeKeyDown(%d)", key);
    return JNI_FALSE;
}
RENDERER(nativeOnPause)(JNIEnv *env, jclass c) { logf_(env, "nativeOnPause()"); }
RENDERER(nativeOpenKeyPad)(JNIEnv *env, jclass c) { logf_(env, "nativeOpenKeyPad()"); }
RENDERER(nativeCloseKeyPad)(JNIEnv *env, jclass c) { logf_(env, "nativeCloseKeyPad()"); }
RENDERER(nativeOnResume)(JNIEnv *env, jclass c) { logf_(env, "nativeOnResume()"); }
RENDERER(nativeRender)(JNIEnv *env, jclass c) { logf_(env, "nativeRender()"); }
RENDERER(nativeInit)(JNIEnv *env, jclass c, jint w, jint h) { logf_(env, "nativeInit(%d, %d)", w, h); }
RENDERER(nativeOnSizeChanged)(JNIEnv *env, jclass c, jfloat w, jfloat h) {
    logf_(env, "nativeOnSizeChanged(%g, %g)", w, h);
}
RENDERER(nativeInsertText)(JNIEnv *env, jclass c, jstring text) {
    log_string(env, "nativeInsertText", "", text, "");
}
RENDERER(nativeAndroidWillInsertText)(JNIEnv *env, jclass c, jint start, jstring text, jint before, jint count) {
    char pre[32], post[32];
    snprintf(pre, sizeof pre, "%d, ", start);
    snprintf(post, sizeof post, ", %d, %d", before, count);
    log_string(env, "nativeAndroidWillInsertText", pre, text, post);
}
RENDERER(nativeDeleteBackward)(JNIEnv *env, jclass c) { logf_(env, "nativeDeleteBackward()"); }
JNIEXPORT jboolean JNICALL Java_org_BrireNex_lib_Cocos2dxRenderer_nativeGetLegalEquipment(JNIEnv *env, jclass c) {
    logf_(env, "nativeGetLegalEquipment()");
    return JNI_FALSE;
}

/* Answers an encode or decode request with its "password" unchanged, any other request with "". */
JNIEXPORT jstring JNICALL Java_org_BrireNex_lib_Cocos2dxActivity_callUniteFuncFromJni(JNIEnv *env, jclass c, jstring request) {
    log_string(env, "callUniteFuncFromJni", "", request, "");
    const char *req = (*env)->GetStringUTFChars(env, request, NULL);
    char *answer = calloc(strlen(req) + 1, 1);
    const char *p = strstr(req, "\"password\":\"");
    if (p && (strstr(req, "\"type\":\"encode\"") || strstr(req, "\"type\":\"decode\""))) {
        p += strlen("\"password\":\"");
        const char *end = strchr(p, '"');
        if (end) memcpy(answer, p, end - p);
    }
    (*env)->ReleaseStringUTFChars(env, request, req);
    jstring result = (*env)->NewStringUTF(env, answer);
    free(answer);
    return result;
}
JNIEXPORT void JNICALL Java_org_BrireNex_lib_Cocos2dxActivity_callUniteFuncFromJni2(JNIEnv *env, jclass c, jstring request) {
    log_string(env, "callUniteFuncFromJni2", "", request, "");
}
JNIEXPORT void JNICALL Java_org_BrireNex_lib_Cocos2dxActivity_TouchMapPoint(JNIEnv *env, jclass c, jfloat lat, jfloat lon, jstring loc) {
    char pre[64];
    snprintf(pre, sizeof pre, "%g, %g, ", lat, lon);
    log_string(env, "TouchMapPoint", pre, loc, "");
}
JNIEXPORT void JNICALL Java_org_BrireNex_lib_Cocos2dxActivity_pushPluginResult(JNIEnv *env, jclass c, jstring id, jstring result, jboolean end) {
    const char *i = (*env)->GetStringUTFChars(env, id, NULL);
    char pre[256];
    snprintf(pre, sizeof pre, "%s, ", i);
    (*env)->ReleaseStringUTFChars(env, id, i);
    log_string(env, "pushPluginResult", pre, result, end ? ", true" : ", false");
}
JNIEXPORT void JNICALL Java_org_BrireNex_lib_Cocos2dxHelper_setDialogClick(JNIEnv *env, jclass c, jstring id, jint position) {
    char post[32];
    snprintf(post, sizeof post, ", %d", position);
    log_string(env, "setDialogClick", "", id, post);
}
JNIEXPORT void JNICALL Java_org_BrireNex_lib_Cocos2dxHelper_setEditTextDialogResult(JNIEnv *env, jclass c, jstring text) {
    log_string(env, "setEditTextDialogResult", "", text, "");
}
