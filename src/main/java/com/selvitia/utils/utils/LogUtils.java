package com.selvitia.utils.utils;

import android.util.Log;

/**
 * Log tags and thin wrappers over android.util.Log.
 */
public final class LogUtils {
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    /**
     * The class's simple name, cut to the 23 characters that Log accepts as a tag.
     */
    public static String makeLogTag(Class<?> cls) {
        String name = cls.getSimpleName();
        return name.length() > MAX_LOG_TAG_LENGTH ? name.substring(0, MAX_LOG_TAG_LENGTH) : name;
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }
}
