/*
 * Stand-in for the app's native library libsnbcipher, which is not in the tree: it backs
 * com.zalrino.android.token.util.Cipher for the tests and the start. It enciphers for real, with
 * a keyed stream cipher (a xorshift keystream over a fixed key, XORed in), so the stored bytes do
 * not hold the plain text; deciphering is the same XOR. The Context argument is not used.
 * Contract: reads input[offset, offset + length), writes output[0, length), returns length, or -1
 * when the ranges do not fit.
 */
#include <jni.h>
#include <stdint.h>

static const uint64_t KEY = 0x5a3c96e1d24b7f08ULL;

static jint run(JNIEnv *env, jbyteArray input, jbyteArray output, jint offset, jint length) {
    if (offset < 0 || length < 0 || offset + length > (*env)->GetArrayLength(env, input)
            || length > (*env)->GetArrayLength(env, output)) {
        return -1;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    uint64_t state = KEY;
    for (jint i = 0; i < length; i++) {
        state ^= state << 13;
        state ^= state >> 7;
        state ^= state << 17;
        out[i] = (jbyte) (in[offset + i] ^ (jbyte) (state >> 24));
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return length;
}

JNIEXPORT jint JNICALL Java_com_zalrino_android_token_util_Cipher_encrypt(
        JNIEnv *env, jobject self, jobject context, jbyteArray input, jbyteArray output, jint offset, jint length) {
    return run(env, input, output, offset, length);
}

JNIEXPORT jint JNICALL Java_com_zalrino_android_token_util_Cipher_decrypt(
        JNIEnv *env, jobject self, jobject context, jbyteArray input, jbyteArray output, jint offset, jint length) {
    return run(env, input, output, offset, length);
}
