/*
 * Reads and writes settings in one private SharedPreferences file named by SP_NAME. The file is
 * reached through BaseApplication's instance, so calls work only after that Application's onCreate
 * has run.
 */
package com.bratarel.whdoctor.utilall;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratarel.whdoctor.base.BaseApplication;

/**
 * 本地保存的用户数据（SharedPreferences），读取不存在的字符串时返回 ""
 */
public class SPUtil {

    private static final String SP_NAME = "SP_NAME";

    private static SharedPreferences getSP() {
        return BaseApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        String value = getSP().getString(key, defValue);
        // Even when the caller passes a null default, the result is "", so getString never returns
        // null.
        return value == null ? "" : value;
    }

    public static void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the write finishes.
        getSP().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSP().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }
}
