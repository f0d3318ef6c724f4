package com.syrovel.enny.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and cached replies, all in one SharedPreferences file. Every value is kept as text, so
 * a key written with setValue (e.g. "flashCardTimer") can be read back with getIntValue. A null
 * Context reads the default value and writes nothing.
 */
public class StorageManager {
    private static final String PREFERENCES_NAME = "EnnyStorage";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a key that was never stored.
     */
    public static String getStringValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        return getPreferences(context).getString(key, null);
    }

    public static boolean setValue(Context context, String key, String value) {
        if (context == null) {
            return false;
        }
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static void setStringValue(Context context, String key, String value) {
        setValue(context, key, value);
    }

    /**
     * Text that is not a whole number gives the default value.
     */
    public static int getIntValue(Context context, String key, int defaultValue) {
        String value = getStringValue(context, key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setIntValue(Context context, String key, int value) {
        setValue(context, key, String.valueOf(value));
    }

    public static long getLongValue(Context context, String key, long defaultValue) {
        String value = getStringValue(context, key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setLongValue(Context context, String key, long value) {
        setValue(context, key, String.valueOf(value));
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        String value = getStringValue(context, key);
        return (value == null) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        setValue(context, key, String.valueOf(value));
    }

    public static void deleteValue(Context context, String key) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().remove(key).commit();
    }
}
