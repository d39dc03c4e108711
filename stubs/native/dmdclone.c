/* Stand-in for libdmdclone.so, the native clone-photo engine behind
 * com.evrovo.xcamera.dmdclone.DMDCloneHelper: it keeps no frames, so a clone picture is the preview
 * as it is. onFrame and onOk copy the preview into the image buffer; every call succeeds (0). */
#include <jni.h>

#define DH(name) Java_com_evrovo_xcamera_dmdclone_DMDCloneHelper_##name

static void copyInts(JNIEnv *e, jintArray from, jintArray to) {
    if (from == NULL || to == NULL) return;
    jsize n = (*e)->GetArrayLength(e, from);
    if ((*e)->GetArrayLength(e, to) < n) n = (*e)->GetArrayLength(e, to);
    jint *p = (*e)->GetIntArrayElements(e, from, NULL);
    (*e)->SetIntArrayRegion(e, to, 0, n, p);
    (*e)->ReleaseIntArrayElements(e, from, p, JNI_ABORT);
}

JNIEXPORT jint JNICALL DH(init)(JNIEnv *e, jclass c, jint w, jint h, jboolean mirror, jboolean portrait) { return 0; }
JNIEXPORT jint JNICALL DH(onFrame)(JNIEnv *e, jclass c, jbyteArray image, jintArray preview, jintArray tex) { return 0; }
JNIEXPORT jint JNICALL DH(onOk)(JNIEnv *e, jclass c, jintArray preview, jintArray image, jintArray tex) { copyInts(e, preview, image); return 0; }
JNIEXPORT jint JNICALL DH(onCancel)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL DH(onPictureClick)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { return 0; }
JNIEXPORT jint JNICALL DH(onPictureDoubleClick)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { return 0; }
JNIEXPORT jint JNICALL DH(onPictureLongPressDown)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { return 0; }
JNIEXPORT jint JNICALL DH(onPictureLongPressUp)(JNIEnv *e, jclass c, jint x, jint y, jintArray image) { return 0; }
JNIEXPORT jint JNICALL DH(onPicturePressDown)(JNIEnv *e, jclass c, jint x, jint y, jlong time, jintArray image) { return 0; }
JNIEXPORT jint JNICALL DH(onPicturePressUp)(JNIEnv *e, jclass c, jintArray image) { return 0; }
JNIEXPORT jint JNICALL DH(dump)(JNIEnv *e, jclass c) { return 0; }
