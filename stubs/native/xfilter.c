/* Stand-in for libxfilter.so, the native renderer behind com.evrovo.xcamera.xfilter.FilterHelper:
 * it draws no effect. Drawing passes the input texture through (the result is the texture it was
 * given), and setting up, sizing, params and releasing keep nothing. */
#include <jni.h>

#define FH(name) Java_com_evrovo_xcamera_xfilter_FilterHelper_##name

JNIEXPORT void JNICALL FH(_1init_1)(JNIEnv *e, jclass c, jclass f, jclass g, jstring t, jstring l) {}
JNIEXPORT jint JNICALL FH(onDrawToTexture)(JNIEnv *e, jclass c, jobject f, jint prevTex, jobject v, jobject t) { return prevTex; }
JNIEXPORT jint JNICALL FH(onDrawFrame)(JNIEnv *e, jclass c, jobject f, jint prevTex, jobject v, jobject t) { return prevTex; }
JNIEXPORT void JNICALL FH(notifyCapture)(JNIEnv *e, jclass c, jobject f) {}
JNIEXPORT void JNICALL FH(initFramebuffer)(JNIEnv *e, jclass c, jobject f) {}
JNIEXPORT void JNICALL FH(setVec2)(JNIEnv *e, jclass c, jobject f, jstring n, jint k, jfloatArray p) {}
JNIEXPORT void JNICALL FH(setMat4)(JNIEnv *e, jclass c, jobject f, jstring n, jint k, jfloatArray p) {}
JNIEXPORT void JNICALL FH(init)(JNIEnv *e, jclass c, jobject f, jint program) {}
JNIEXPORT void JNICALL FH(setFloat)(JNIEnv *e, jclass c, jobject f, jstring n, jfloat v) {}
JNIEXPORT void JNICALL FH(destroy)(JNIEnv *e, jclass c, jobject f) {}
JNIEXPORT void JNICALL FH(setInputTexture)(JNIEnv *e, jclass c, jobject f, jint tex, jint index) {}
JNIEXPORT void JNICALL FH(setSize)(JNIEnv *e, jclass c, jint w, jint h, jint s) {}
JNIEXPORT void JNICALL FH(notifySizeSet)(JNIEnv *e, jclass c, jint w, jobject f) {}
