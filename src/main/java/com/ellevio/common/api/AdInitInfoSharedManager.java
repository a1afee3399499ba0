/*
 * Persists one init-info payload and the time it was stored in the private preferences file
 * AdInitInfoManData, under two fixed keys, so only one payload exists at a time. setInitInfo
 * writes both keys together, and the getters read them back, giving 0 or an empty string when they
 * are absent. removeInitInfo or removeAll delete them. Every write uses commit, which saves
 * synchronously on the calling thread.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevio.common.MzLog;
import com.ellevio.man.data.AdData;

public class AdInitInfoSharedManager{

    private static final String INITINFOREQUESTTIME = "initInfoRequestTime";
    private static final String INITINFODATA = "initInfo";

    public static void setInitInfo(Context c, String value, long curTime) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                MzLog.d("setInitInfo : " + INITINFOREQUESTTIME);
                MzLog.d("setInitInfo curTime: " + curTime);
                MzLog.d("setInitInfo : " + INITINFODATA);
                MzLog.d("setInitInfo value: " + value);
                prefEditor.putLong(INITINFOREQUESTTIME, curTime);
                prefEditor.putString(INITINFODATA, value);
                // commit blocks until the file is written; both keys go in one edit, so the time
                // and the data stay paired.
                prefEditor.commit();
            }
        }
    }
    /**
     * adData, value and curTime are only logged; the two fixed keys are removed whatever they
     * hold.
     */
    public static void removeInitInfo(Context c, AdData adData, String value, long curTime) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                MzLog.d("InitInfo : " + INITINFOREQUESTTIME);
                MzLog.d("InitInfo curTime: " + curTime);
                MzLog.d("InitInfo : " + INITINFODATA);
                MzLog.d("InitInfo value: " + value);
                prefEditor.remove(INITINFOREQUESTTIME);
                prefEditor.remove(INITINFODATA);
                prefEditor.commit();
            }
        }
    }

    /**
     * Clears every key in the AdInitInfoManData file at once.
     */
    public static void removeAll(Context c) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                prefEditor.clear();
                prefEditor.commit();
            }
        }
    }
    public static Long getInitInfoRequestTime(Context c) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdInitInfoManData" , Context.MODE_PRIVATE);
        if (initPreferences != null) {
            MzLog.d("getInitInfoRequestTime : " + INITINFOREQUESTTIME);
            // Gives 0 when setInitInfo has never run or the key was removed; the Long return boxes
            // the primitive.
            return initPreferences.getLong(INITINFOREQUESTTIME, 0);
        }
        return 0L;
    }
    public static String getInitInfo(Context c){
        final SharedPreferences initPreferences  = c.getSharedPreferences("AdInitInfoManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            MzLog.d("getInitInfo : " + INITINFODATA);
            // Gives an empty string when no payload is stored.
            return initPreferences.getString(INITINFODATA ,"");
        }
        return "";
    }
}
