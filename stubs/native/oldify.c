/* Stand-in for liboldify.so, the native aging and face-swap engine behind
 * com.evrovo.xcamera.baseblend.BlendHelper: it finds no face and changes no picture. Every call
 * succeeds (0). faceDetect (oldify: the photo's pixels come as its fifth argument) and swapFace (the
 * face picture's pixels come as its third) keep that picture; loadRetImg hands it back unchanged
 * when the caller's buffer has its size, else fails (-1); dump forgets it. */
#include <jni.h>
#include <stdlib.h>

#define BH(name) Java_com_evrovo_xcamera_baseblend_BlendHelper_##name

static jint *picture;
static jsize pictureLength;

static void keep(JNIEnv *e, jintArray pixels) {
    free(picture);
    picture = NULL;
    pictureLength = 0;
    if (pixels != NULL) {
        pictureLength = (*e)->GetArrayLength(e, pixels);
        picture = malloc(sizeof(jint) * (pictureLength > 0 ? pictureLength : 1));
        (*e)->GetIntArrayRegion(e, pixels, 0, pictureLength, picture);
    }
}

JNIEXPORT jint JNICALL BH(init)(JNIEnv *e, jclass c, jint w, jint h, jintArray result) { return 0; }
JNIEXPORT jint JNICALL BH(setupFrame)(JNIEnv *e, jclass c, jint w, jint h) { return 0; }
JNIEXPORT jint JNICALL BH(onDrawFrame)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL BH(dump)(JNIEnv *e, jclass c) { keep(e, NULL); return 0; }
JNIEXPORT jint JNICALL BH(faceDetect)(JNIEnv *e, jclass c, jint n, jint flag, jbyteArray frame, jintArray data, jintArray points, jintArray tex) {
    keep(e, points);
    return 0;
}
JNIEXPORT jint JNICALL BH(ageAdjust)(JNIEnv *e, jclass c, jint level) { return 0; }
JNIEXPORT jint JNICALL BH(faceAdjust)(JNIEnv *e, jclass c, jintArray data) { return 0; }
JNIEXPORT jint JNICALL BH(loadRetImg)(JNIEnv *e, jclass c, jintArray tex) {
    if (picture == NULL || tex == NULL || (*e)->GetArrayLength(e, tex) != pictureLength) {
        return -1;
    }
    (*e)->SetIntArrayRegion(e, tex, 0, pictureLength, picture);
    return 0;
}
JNIEXPORT jint JNICALL BH(swapFace)(JNIEnv *e, jclass c, jint facade, jint target, jintArray result, jintArray data, jintArray points, jint phase, jint camera, jintArray tData, jintArray tPoints) {
    keep(e, result);
    return 0;
}
