/*
 * Gives the extension's commands typed Java values out of AIR objects, and AIR objects out of Java
 * values, with one static method per type and direction. Reads that fail are logged under the tag
 * "Conversions" and return null, or 0 for a double, instead of throwing. The array readers reuse
 * the single-value readers, so a bad item becomes a null entry rather than failing the whole list.
 */
package com.zalvolio;

import android.graphics.Bitmap;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts between the objects that AIR hands over and Java values. A value of the wrong type is
 * logged and comes back as null (0 for a Number).
 */
public class Conversions {
    private static final String TAG = "Conversions";

    public static String AirToJava_String(FREObject obj) {
        try {
            return obj.getAsString();
        } catch (Exception e) {
            Log.d(TAG, "AirToJava_String: " + e);
            return null;
        }
    }

    public static Boolean AirToJava_Boolean(FREObject obj) {
        try {
            return obj.getAsBool();
        } catch (Exception e) {
            Log.d(TAG, "AirToJava_Boolean: " + e);
            return null;
        }
    }

    public static Integer AirToJava_Integer(FREObject obj) {
        try {
            return obj.getAsInt();
        } catch (Exception e) {
            Log.d(TAG, "AirToJava_Integer: " + e);
            return null;
        }
    }

    /**
     * A failed read gives 0, which a caller cannot tell apart from a real 0.
     */
    public static double AirToJava_Double(FREObject obj) {
        try {
            return obj.getAsDouble();
        } catch (Exception e) {
            Log.d(TAG, "AirToJava_Double: " + e);
            return 0;
        }
    }

    public static Bitmap AirToJava_Bitmap(FREObject obj) {
        FREBitmapData bmd = (FREBitmapData) obj;
        try {
            // The pixels are read only while acquired; finally releases them on every path,
            // including a failed read.
            bmd.acquire();
            int width = bmd.getWidth();
            int height = bmd.getHeight();
            // Row stride in 32-bit pixels, which may exceed the width; the buffer holds stride ×
            // height ints and createBitmap skips the padding, so width 3, stride 4 and height 2
            // read 8 ints and use 6.
            int stride = bmd.getLineStride32();
            int[] pixels = new int[stride * height];
            // The bytes are read in native order, four to each pixel int, straight into the array.
            bmd.getBits().order(ByteOrder.nativeOrder()).asIntBuffer().get(pixels);
            return Bitmap.createBitmap(pixels, 0, stride, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.d(TAG, "AirToJava_Bitmap: " + e);
            return null;
        } finally {
            bmd.release();
        }
    }

    public static ArrayList<String> AirToJava_Array_Type_String(FREObject obj) {
        ArrayList<String> list = new ArrayList<>();
        FREArray array = (FREArray) obj;
        // Each item goes through the single-value reader, so the list keeps the array's length and
        // an item that isn't a string is a null entry.
        for (long i = 0; i < array.getLength(); i++) {
            list.add(AirToJava_String(array.getObjectAt(i)));
        }
        return list;
    }

    public static ArrayList<Integer> AirToJava_Array_Type_Integer(FREObject obj) {
        ArrayList<Integer> list = new ArrayList<>();
        FREArray array = (FREArray) obj;
        // As with strings, an item that can't be read as an int stays in the list as null.
        for (long i = 0; i < array.getLength(); i++) {
            list.add(AirToJava_Integer(array.getObjectAt(i)));
        }
        return list;
    }

    public static FREObject JavaToAir_String(String value) {
        return FREObject.newObject(value);
    }

    public static FREObject JavaToAir_Boolean(Boolean value) {
        return FREObject.newObject(value);
    }

    public static FREObject JavaToAir_Integer(Integer value) {
        return FREObject.newObject(value);
    }

    /** ActionScript has no 64-bit integer: a long becomes a Number. */
    public static FREObject JavaToAir_Long(Long value) {
        // Exact up to 2^53; larger values round, so 2^53 + 1 arrives as 2^53.
        return FREObject.newObject((double) value);
    }

    public static FREObject JavaToAir_Array_Type_String(List<String> values) {
        // The AIR array is created at the list's size and filled by index in list order.
        FREArray array = FREArray.newArray(values.size());
        for (int i = 0; i < values.size(); i++) {
            array.setObjectAt(i, JavaToAir_String(values.get(i)));
        }
        return array;
    }
}
