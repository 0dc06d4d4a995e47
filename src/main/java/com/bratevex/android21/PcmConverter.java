/*
 * Turns float samples into 16-bit PCM shorts by scaling by 32768 and clamping to the short range,
 * writing the scaled values back into the input array as it goes.
 */
package com.bratevex.android21;

public final class PcmConverter{

    public static short[] convertToShorts(float[] floatBuffer){
        short[] shortBuffer = new short[floatBuffer.length];
        for (int i=0; i<floatBuffer.length; i++) {
            // For example, 0.5 becomes 16384, while 1.0 becomes 32768 and is clamped to 32767.
            floatBuffer[i] *= 32768.0;
            if(floatBuffer[i] > 32767)
                floatBuffer[i] = 32767;
            if(floatBuffer[i] < -32768)
                floatBuffer[i] = -32768;
            shortBuffer[i] = (short) floatBuffer[i];
        }
        return shortBuffer;
    }
}
