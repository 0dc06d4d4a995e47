/*
 * Declares four static JNI methods for setup, frame sizing, float frame processing and buffer
 * reset.
 */
package com.bratevex.android21;

public class NativeFunctions
{
    //JNI declarations
    public static native int smFnInitiator(int frequency);
    public static native int smFnSetFrameSize(int length);
    public static native int smFnProcess(float[] frame, int frequency, boolean stereo, char mode);
    public static native int smFnResetBuffers();
}
