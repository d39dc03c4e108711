/* Stand-in for libxfilter.so, the native renderer behind com.evrovo.xcamera.xfilter.FilterHelper:
 * it draws no effect. Drawing passes the input texture through (the result is the texture it was
 * given), and setting up, params and releasing keep nothing. As no GL thread draws in this host, a
 * capture (notifyCapture) is answered when it is asked: once the caller waits in
 * BitmapPool.takeBitmap, BitmapPool.poolBitmap gets a blank frame (no GPU to read back) of the size
 * last set, or 1x1 when none was set; the callers scale the frame to the view. */
#include <jni.h>
#include <pthread.h>
#include <unistd.h>

static JavaVM *vm;
static jint width, height;
static jobject caller, timedWaiting, pool, frame;
static jmethodID getState, poolBitmap;

/* Waits (4 s at most, as the caller does) until the caller waits for the frame, then hands it over. */
static void *answerCapture(void *unused) {
    JNIEnv *e;
    (*vm)->AttachCurrentThread(vm, (void **) &e, NULL);
    /* This capture's refs, taken before it is answered: the next capture sets its own. */
    jobject refs[] = {caller, timedWaiting, pool, frame};
    for (int i = 0; i < 4000 && !(*e)->IsSameObject(e, (*e)->CallObjectMethod(e, refs[0], getState), refs[1]); i++) {
        usleep(1000);
    }
    (*e)->CallStaticVoidMethod(e, refs[2], poolBitmap, refs[3]);
    for (int i = 0; i < 4; i++) (*e)->DeleteGlobalRef(e, refs[i]);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Looks the classes up on the caller's thread, whose class loader knows them. */
static void notify(JNIEnv *e) {
    jclass bitmap = (*e)->FindClass(e, "android/graphics/Bitmap");
    jclass config = (*e)->FindClass(e, "android/graphics/Bitmap$Config");
    jobject argb = (*e)->GetStaticObjectField(e, config, (*e)->GetStaticFieldID(e, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    frame = (*e)->NewGlobalRef(e, (*e)->CallStaticObjectMethod(e, bitmap, (*e)->GetStaticMethodID(e, bitmap, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), width > 0 ? width : 1, height > 0 ? height : 1, argb));
    jclass p = (*e)->FindClass(e, "com/evrovo/xcamera/xfilter/BitmapPool");
    poolBitmap = (*e)->GetStaticMethodID(e, p, "poolBitmap", "(Landroid/graphics/Bitmap;)V");
    pool = (*e)->NewGlobalRef(e, p);
    jclass thread = (*e)->FindClass(e, "java/lang/Thread");
    jclass state = (*e)->FindClass(e, "java/lang/Thread$State");
    getState = (*e)->GetMethodID(e, thread, "getState", "()Ljava/lang/Thread$State;");
    timedWaiting = (*e)->NewGlobalRef(e, (*e)->GetStaticObjectField(e, state, (*e)->GetStaticFieldID(e, state, "TIMED_WAITING", "Ljava/lang/Thread$State;")));
    caller = (*e)->NewGlobalRef(e, (*e)->CallStaticObjectMethod(e, thread, (*e)->GetStaticMethodID(e, thread, "currentThread", "()Ljava/lang/Thread;")));
    (*e)->GetJavaVM(e, &vm);
    pthread_t t;
    pthread_create(&t, NULL, answerCapture, NULL);
    pthread_detach(t);
}

#define FH(name) Java_com_evrovo_xcamera_xfilter_FilterHelper_##name

JNIEXPORT void JNICALL FH(_1init_1)(JNIEnv *e, jclass c, jclass f, jclass g, jstring t, jstring l) {}
JNIEXPORT jint JNICALL FH(onDrawToTexture)(JNIEnv *e, jclass c, jobject f, jint prevTex, jobject v, jobject t) { return prevTex; }
JNIEXPORT jint JNICALL FH(onDrawFrame)(JNIEnv *e, jclass c, jobject f, jint prevTex, jobject v, jobject t) { return prevTex; }
JNIEXPORT void JNICALL FH(notifyCapture)(JNIEnv *e, jclass c, jobject f) { notify(e); }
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
