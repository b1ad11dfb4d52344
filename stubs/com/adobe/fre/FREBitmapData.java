/*
 * Stand-in for the Adobe AIR runtime's FREBitmapData (com.adobe.fre): an ActionScript BitmapData,
 * its pixels 32-bit ARGB in the machine's byte order, one line after the other.
 */
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FREBitmapData extends FREObject {
    private final int width;
    private final int height;
    private final ByteBuffer bits;

    private FREBitmapData(int width, int height, int argb) {
        super(null);
        this.width = width;
        this.height = height;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, argb);
        bits = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.nativeOrder());
        bits.asIntBuffer().put(pixels);
    }

    /** fillColor holds the bytes A, R, G, B. */
    public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor) {
        int argb = 0;
        for (Byte b : fillColor) argb = (argb << 8) | (b & 0xFF);
        return new FREBitmapData(width, height, transparent ? argb : argb | 0xFF000000);
    }

    public void acquire() {
    }

    public void release() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLineStride32() {
        return width;
    }

    public ByteBuffer getBits() {
        return bits.duplicate().order(ByteOrder.nativeOrder());
    }
}
