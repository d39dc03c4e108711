/* Stand-in for liba.so, the app's native codec behind com.qihoo.mm.liba.Liba: f2 and f3 copy
 * their input to their output unchanged, so Liba's padding, Base64 and URL coding run around it. */
#include <jni.h>

static jboolean copy(JNIEnv *env, jbyteArray input, jbyteArray output) {
    if (input == NULL || output == NULL) {
        return JNI_FALSE;
    }
    jsize n = (*env)->GetArrayLength(env, input);
    if ((*env)->GetArrayLength(env, output) < n) {
        return JNI_FALSE;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    (*env)->SetByteArrayRegion(env, output, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_qihoo_mm_liba_Liba_f2(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray output) {
    return copy(env, input, output);
}

JNIEXPORT jboolean JNICALL Java_com_qihoo_mm_liba_Liba_f3(JNIEnv *env, jclass cls, jbyteArray input, jbyteArray output) {
    return copy(env, input, output);
}
