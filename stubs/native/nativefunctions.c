/*
 * Stand-in for the app's native noise suppressor, whose library is not in the project. It binds
 * NativeFunctions' four JNI entry points and does no noise reduction: the frame passes unchanged.
 * Built by build/prepare.sh as libnativefunctions.so, which MainActivity loads.
 */
#include <jni.h>

static jint frequency;
static jint frameSize;

JNIEXPORT jint JNICALL
Java_com_bratevex_android21_NativeFunctions_smFnInitiator(JNIEnv *env, jclass cls, jint rate)
{
    frequency = rate;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bratevex_android21_NativeFunctions_smFnSetFrameSize(JNIEnv *env, jclass cls, jint length)
{
    frameSize = length;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bratevex_android21_NativeFunctions_smFnProcess(JNIEnv *env, jclass cls, jfloatArray frame,
                                                        jint rate, jboolean stereo, jchar mode)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bratevex_android21_NativeFunctions_smFnResetBuffers(JNIEnv *env, jclass cls)
{
    frequency = 0;
    frameSize = 0;
    return 0;
}
