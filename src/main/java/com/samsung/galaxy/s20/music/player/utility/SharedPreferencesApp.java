/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * after ConstantsApp.APP_NAME. They also check whether a service is running. They gate how often
 * something is shown by combining a stored show count with stored timestamps. Each setter commits
 * its edit synchronously.
 */
package com.samsung.galaxy.s20.music.player.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesApp {


    /**
     * Captured at class initialization; every getter, setter and clear must use this same name so
     * they all share one file.
     */
    static String name_SharedPreferences = ConstantsApp.APP_NAME;
    public static void setInt(Context context,String key,int value){
        // Some helpers use the application context and others the given context, but both reach
        // the same file because the name and mode match.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes to disk on the calling thread before returning; its success result is
        // discarded here.
        editor.commit();
    }
    public static void setString(Context context,String key,String value){
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void setLong(Context mContext,String key,long value){
        SharedPreferences settings = mContext.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static void setBool(Context mContext,String key,boolean value){
        SharedPreferences settings = mContext.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static int getInt(Context context,String key,int normal){
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return prefs.getInt(key, normal);
    }
    public static boolean getBool(Context mContext,String key, boolean normal){
        SharedPreferences settings = mContext.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return settings.getBoolean(key, normal);
    }
    public static long getLong(Context mContext,String key,long def){
        SharedPreferences settings = mContext.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return settings.getLong(key, def);
    }public static String getString(Context context,String key, String normal){
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return prefs.getString(key, normal);
    }
    public static void clear(Context mContext){
        // Removes every key in the file, including the show counters and timestamps read below.
        mContext.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE).edit().clear().commit();
    }
    /**
     * Matches by fully qualified class name. On Android 8.0 and later, getRunningServices returns
     * only the caller's own services.
     */
    public static boolean isMyServiceRunning(final Class<?> serviceClass, final Context context) {
        final ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    // True while the show count is below its maximum and enough time has passed since the last show.
    public static boolean withinShowLimits(Context mActivity){
        // Example: a show count of 10 with no stored maximum gives 10 < 10, which is false
        // regardless of the time check; a count of 3 gives true only if checkTimeShow also passes.
        if((getInt(mActivity, "Pao_Times_Show", 0)<getInt(mActivity, "Pao_Times_Show_Max", 10)) && checkTimeShow(mActivity)){
            return true;
        }else{
            return false;
        }
    }
    public static boolean checkTimeShow(Context mActivity){
        // All values are milliseconds. With neither key stored, last and gap are 0, so elapsed
        // equals now and the check passes. With last 1,000,000, gap 60,000 and now 1,050,000, the
        // elapsed 50,000 is below 60,000, so it fails.
        return (System.currentTimeMillis()-getLong(mActivity,"Pao_Time_Show_Latest",0))>=getLong(mActivity, "Pao_Time_Between_Show",0);
    }
}
