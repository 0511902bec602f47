/*
 * Turns byte arrays into strings with a named charset or the platform default charset, renders any
 * other object through String.valueOf, and finds a string's position in an array ignoring case.
 */
package com.solvelin.appsupport.helper;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Helpers for Strings converted from byte arrays.
 */
public class AR {

    public static String getString(@Nullable byte[] bytes) {
        if (bytes == null)
            return null;

        return getString(bytes, null);
    }

    /**
     * A null charsetName selects Charset.defaultCharset(); an unknown name is printed and falls
     * through to new String(array), which also decodes with the default charset.
     */
    public static String getString(byte[] array, String charsetName) {
        if (array == null)
            return null;

        try {
            if (charsetName != null)
                return new String(array, charsetName);
            return new String(array, Charset.defaultCharset());
        }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        return new String(array);
    }

    public static String getString(Object obj) {
        if (obj instanceof byte[])
            return getString((byte[]) obj);
        return String.valueOf(obj);
    }

    public static int indexOf(String[] strings, String text) {
        for (int i = 0; i < strings.length; i++)
            if (strings[i].equalsIgnoreCase(text))
                return i;
        return -1;
    }
}
