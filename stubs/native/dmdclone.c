/* Stand-in for libdmdclone.so, the native clone-photo engine behind
 * com.evrovo.xcamera.dmdclone.DMDCloneHelper: it clones nothing, so a clone picture is the last
 * frame it was given (NV21 bytes from the camera or ARGB ints), handed back in the buffer of each
 * call that takes one (onFrame, onOk, the picture taps) turned upright as its callers read it: a
 * frame of the w x h given to init becomes h x w (a quarter turn, mirrored for the front camera).
 * Every call succeeds (0). */
#include <jni.h>
#include <stdlib.h>

#define DH(name) Java_com_evrovo_xcamera_dmdclone_DMDCloneHelper_##name

static int W, H, mirror, turn;
static jint *last;
static jsize count;

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

static void keep(jsize n) {
    if (n > 0 && n != count) { last = realloc(last, n * sizeof(jint)); count = last ? n : 0; }
}

/* Pixel i of an n-pixel NV21 frame as ARGB; grey when the frame is not the size init gave. */
static jint fromNV21(const unsigned char *d, jsize n, jsize i) {
    int y = d[i], u = 0, v = 0;
    if (W * H == n) { jsize c = n + i / W / 2 * W + (i % W & ~1); v = d[c] - 128; u = d[c + 1] - 128; }
    return 0xff000000 | clamp(y + 1.402f * v) << 16 | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
}

static void handBack(JNIEnv *e, jintArray to) {
    if (to == NULL || count == 0 || (*e)->GetArrayLength(e, to) < count) return;
    jint *o = (*e)->GetIntArrayElements(e, to, NULL);
    for (jsize i = 0; i < count; i++) {
        if (W * H != count) { o[i] = last[i]; continue; }
        int x = i % W, y = i / W, ox = H - 1 - y, oy = mirror ? W - 1 - x : x;
        if (turn) { ox = H - 1 - ox; oy = W - 1 - oy; }
        o[oy * H + ox] = last[i];
    }
    (*e)->ReleaseIntArrayElements(e, to, o, 0);
}

JNIEXPORT jint JNICALL DH(init)(JNIEnv *e, jclass c, jint w, jint h, jboolean mir, jboolean portrait) {
    W = w; H = h; mirror = mir; turn = portrait;
    return 0;
}
JNIEXPORT jint JNICALL DH(onFrame)(JNIEnv *e, jclass c, jbyteArray image, jintArray preview, jintArray tex) {
    if (image != NULL) {
        jsize n = (*e)->GetArrayLength(e, image) * 2 / 3;
        keep(n);
        jbyte *d = (*e)->GetByteArrayElements(e, image, NULL);
        for (jsize i = 0; i < count; i++) last[i] = fromNV21((unsigned char *) d, n, i);
        (*e)->ReleaseByteArrayElements(e, image, d, JNI_ABORT);
    } else if (tex != NULL) {
        keep((*e)->GetArrayLength(e, tex));
        (*e)->GetIntArrayRegion(e, tex, 0, count, last);
    }
    handBack(e, preview);
    return 0;
}
JNIEXPORT jint JNICALL DH(onOk)(JNIEnv *e, jclass c, jintArray preview, jintArray image, jintArray tex) { handBack(e, preview); return 0; }
JNIEXPORT jint JNICALL DH(onCancel)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL DH(onPictureClick)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { handBack(e, image); return 0; }
JNIEXPORT jint JNICALL DH(onPictureDoubleClick)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { handBack(e, image); return 0; }
JNIEXPORT jint JNICALL DH(onPictureLongPressDown)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { handBack(e, image); return 0; }
JNIEXPORT jint JNICALL DH(onPictureLongPressUp)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { handBack(e, image); return 0; }
JNIEXPORT jint JNICALL DH(onPicturePressDown)(JNIEnv *e, jclass c, jint x, jint y, jlong time, jintArray image) { handBack(e, image); return 0; }
JNIEXPORT jint JNICALL DH(onPicturePressUp)(JNIEnv *e, jclass c, jintArray image) { handBack(e, image); return 0; }
JNIEXPORT jint JNICALL DH(dump)(JNIEnv *e, jclass c) { return 0; }
