/* Stand-in for liboldify.so, the native aging and face-swap engine behind
 * com.evrovo.xcamera.baseblend.BlendHelper: it finds no face and changes no picture. Every call
 * succeeds (0); faceDetect reports 0 faces, and a swap hands back the target texture as the result. */
#include <jni.h>

#define BH(name) Java_com_evrovo_xcamera_baseblend_BlendHelper_##name

JNIEXPORT jint JNICALL BH(init)(JNIEnv *e, jclass c, jint w, jint h, jintArray result) { return 0; }
JNIEXPORT jint JNICALL BH(setupFrame)(JNIEnv *e, jclass c, jint w, jint h) { return 0; }
JNIEXPORT jint JNICALL BH(onDrawFrame)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL BH(dump)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL BH(faceDetect)(JNIEnv *e, jclass c, jint n, jint flag, jbyteArray frame, jintArray data, jintArray points, jintArray tex) { return 0; }
JNIEXPORT jint JNICALL BH(ageAdjust)(JNIEnv *e, jclass c, jint level) { return 0; }
JNIEXPORT jint JNICALL BH(faceAdjust)(JNIEnv *e, jclass c, jintArray data) { return 0; }
JNIEXPORT jint JNICALL BH(loadRetImg)(JNIEnv *e, jclass c, jintArray tex) { return 0; }
JNIEXPORT jint JNICALL BH(swapFace)(JNIEnv *e, jclass c, jint facade, jint target, jintArray result, jintArray data, jintArray points, jint phase, jint camera, jintArray tData, jintArray tPoints) {
    if (result != NULL && (*e)->GetArrayLength(e, result) > 0) {
        jint t = target;
        (*e)->SetIntArrayRegion(e, result, 0, 1, &t);
    }
    return 0;
}
