/*
 * Static typed get and set helpers over the Util.mSharedPrefs store. While that store is null,
 * writes do nothing and reads return a default. Every set commits at once, and doubles are stored
 * as strings and parsed back.
 */
package net.belrolix.lib;

import android.content.SharedPreferences;

//キー・バリュー型DBアクセスユーティリティクラス
//Util.mSharedPrefsの設定を別途行う事
public class SharedPreferencesUtil {

    /**
     * commit() writes synchronously. A key must be read back with the getter of the same type,
     * because SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static void set(String key, int vals) {
        if (null != Util.mSharedPrefs) {
            SharedPreferences.Editor oEdit = Util.mSharedPrefs.edit();
            oEdit.putInt(key, vals);
            oEdit.commit();
        }
    }
    public static void set(String key, double vald) {
        if(null != Util.mSharedPrefs) {
            SharedPreferences.Editor oEdit = Util.mSharedPrefs.edit();
            oEdit.putString(key, Double.toString(vald));
            oEdit.commit();
        }
    }
    public static void set(String key, boolean valb) {
        if(null != Util.mSharedPrefs) {
            SharedPreferences.Editor oEdit = Util.mSharedPrefs.edit();
            oEdit.putBoolean(key, valb);
            oEdit.commit();
        }
    }
    public static void set(String key, String vals) {
        if(null != Util.mSharedPrefs) {
            SharedPreferences.Editor oEdit = Util.mSharedPrefs.edit();
            oEdit.putString(key, vals);
            oEdit.commit();
        }
    }

    public static int getInt( String key ) {
        int vals = 0;
        if(null != Util.mSharedPrefs) {
            vals = Util.mSharedPrefs.getInt(key, 0);
        }
        return vals;
    }
    /**
     * Reads the text form: set(k, 1.5) stores "1.5", which parses back to 1.5. An unset key yields
     * an empty string and so 0, and text that is not a number throws NumberFormatException.
     */
    public static double getDouble( String key ) {
        double valRet = 0;
        if(null != Util.mSharedPrefs) {
            String work = SharedPreferencesUtil.getString(key);
            // 未設定のキーは 0 を返す
            if (!work.isEmpty()) {
                valRet = Double.parseDouble(work);
            }
        }
        return valRet;
    }
    public static boolean getBoolean( String key ) {
        boolean vals = false;
        if(null != Util.mSharedPrefs) {
            vals = Util.mSharedPrefs.getBoolean(key, false);
        }
        return vals;
    }
    public static String getString( String key ) {
        String vals = "";
        if(null != Util.mSharedPrefs) {
            vals = Util.mSharedPrefs.getString(key, "");
        }
        return vals;
    }
}
