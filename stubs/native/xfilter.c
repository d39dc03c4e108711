/* Stand-in for libxfilter.so, the native renderer behind com.evrovo.xcamera.xfilter.FilterHelper:
 * it draws no effect. Drawing passes the input texture through (the result is the texture it was
 * given), and setting up, params and releasing keep nothing. A capture (notifyCapture) is answered on
 * the next draw to the screen, as the renderer does, by handing BitmapPool.poolBitmap a frame of the
 * size last set: blank, as there is no GPU to read back. */
#include <jni.h>

static jint width, height;
static volatile int capturing;

/* Hands the waiting capture a blank ARGB_8888 frame of the set size. */
static void answerCapture(JNIEnv *e) {
    if (!__sync_bool_compare_and_swap(&capturing, 1, 0) || width <= 0 || height <= 0) return;
    jclass bitmap = (*e)->FindClass(e, "android/graphics/Bitmap");
    jclass config = (*e)->FindClass(e, "android/graphics/Bitmap$Config");
    jobject argb = (*e)->GetStaticObjectField(e, config, (*e)->GetStaticFieldID(e, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject frame = (*e)->CallStaticObjectMethod(e, bitmap, (*e)->GetStaticMethodID(e, bitmap, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), width, height, argb);
    jclass pool = (*e)->FindClass(e, "com/evrovo/xcamera/xfilter/BitmapPool");
    (*e)->CallStaticVoidMethod(e, pool, (*e)->GetStaticMethodID(e, pool, "poolBitmap", "(Landroid/graphics/Bitmap;)V"), frame);
}

#define FH(name) Java_com_evrovo_xcamera_xfilter_FilterHelper_##name

JNIEXPORT void JNICALL FH(_1init_1)(JNIEnv *e, jclass c, jclass f, jclass g, jstring t, jstring l) {}
JNIEXPORT jint JNICALL FH(onDrawToTexture)(JNIEnv *e, jclass c, jobject f, jint prevTex, jobject v, jobject t) { return prevTex; }
JNIEXPORT jint JNICALL FH(onDrawFrame)(JNIEnv *e, jclass c, jobject f, jint prevTex, jobject v, jobject t) { answerCapture(e); return prevTex; }
JNIEXPORT void JNICALL FH(notifyCapture)(JNIEnv *e, jclass c, jobject f) { capturing = 1; }
JNIEXPORT void JNICALL FH(initFramebuffer)(JNIEnv *e, jclass c, jobject f) {}
JNIEXPORT void JNICALL FH(setVec2)(JNIEnv *e, jclass c, jobject f, jstring n, jint k, jfloatArray p) {}
JNIEXPORT void JNICALL FH(setMat4)(JNIEnv *e, jclass c, jobject f, jstring n, jint k, jfloatArray p) {}
JNIEXPORT void JNICALL FH(init)(JNIEnv *e, jclass c, jobject f, jint program) {}
JNIEXPORT void JNICALL FH(setFloat)(JNIEnv *e, jclass c, jobject f, jstring n, jfloat v) {}
JNIEXPORT void JNICALL FH(destroy)(JNIEnv *e, jclass c, jobject f) {}
JNIEXPORT void JNICALL FH(setInputTexture)(JNIEnv *e, jclass c, jobject f, jint tex, jint index) {}
/* Called as setSize(1, width, height). */
JNIEXPORT void JNICALL FH(setSize)(JNIEnv *e, jclass c, jint slot, jint w, jint h) { width = w; height = h; }
JNIEXPORT void JNICALL FH(notifySizeSet)(JNIEnv *e, jclass c, jint w, jobject f) {}
