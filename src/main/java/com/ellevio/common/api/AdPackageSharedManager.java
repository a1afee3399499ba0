/*
 * Caches package data, its request time and ad group numbers in the private preferences file
 * AdPkgManData, keyed per publisher and media. Package data and its time share a suffix built from
 * adData.getPublisher() and getMedia(); group numbers add a section to that suffix. Each writer
 * and its matching getter must build the same key, and removeAll wipes the entries for every
 * publisher and media at once. Each write commits synchronously.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevio.common.MzLog;
import com.ellevio.man.data.AdData;

public class AdPackageSharedManager{

    private static final String PKGREQUESTTIME = "pkgRequestTime";
    private static final String PKGDATA = "pkgInfo";
    private static final String ADGROUPNO = "adgroupNo";

    /**
     * adData must not be null, since its publisher and media form the keys; a null publisher or
     * media appears as the text null inside the key.
     */
    public static void setPkg(Context c, AdData adData, String value, long curTime) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                // Example: publisher "100" and media "200" give pkgRequestTime_100_200 and
                // pkgInfo_100_200, so each publisher and media pair has its own entry, and a
                // second call overwrites it.
                String timeName = PKGREQUESTTIME + "_" + adData.getPublisher() + "_" + adData.getMedia();
                String contentsName = PKGDATA + "_" + adData.getPublisher() + "_" + adData.getMedia();
                MzLog.d("setPkg timeName: " + timeName);
                MzLog.d("setPkg curTime: " + curTime);
                MzLog.d("setPkg contentsName: " + contentsName);
                MzLog.d("setPkg value: " + value);
                prefEditor.putLong(timeName, curTime);
                prefEditor.putString(contentsName, value);
                prefEditor.commit();
            }
        }
    }
    /**
     * The key uses the section argument, e.g. adgroupNo_100_200_300 for section "300"; curTime is
     * only logged.
     */
    public static void setGroupNo(Context c, AdData adData, String section, String value, long curTime) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                String group = ADGROUPNO + "_" + adData.getPublisher() + "_" + adData.getMedia() + "_" + section;
                MzLog.d("setGroupNo group: " + group);
                MzLog.d("setGroupNo value: " + value);
                MzLog.d("setGroupNo curTime: " + curTime);
                prefEditor.putString(group, value);
                prefEditor.commit();
            }
        }
    }
    /**
     * value and curTime are only logged; only the group key for this section is removed.
     */
    public static void removeGroupNo(Context c, AdData adData, String section, String value, long curTime) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                String group = ADGROUPNO + "_" + adData.getPublisher() + "_" + adData.getMedia() + "_" + section;
                MzLog.d("removeGroupNo group: " + group);
                MzLog.d("removeGroupNo value: " + value);
                MzLog.d("removeGroupNo curTime: " + curTime);
                prefEditor.remove(group);
                prefEditor.commit();
            }
        }
    }
    /**
     * Removes the time and data keys for this pair but leaves any adgroupNo keys in place.
     */
    public static void removePkg(Context c, AdData adData, long curTime) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                String timeName = PKGREQUESTTIME + "_" + adData.getPublisher() + "_" + adData.getMedia();
                String contentsName = PKGDATA + "_" + adData.getPublisher() + "_" + adData.getMedia();
                MzLog.d("removePkg timeName: " + timeName);
                MzLog.d("removePkg curTime: " + curTime);
                MzLog.d("removePkg contentsName: " + contentsName);
                prefEditor.remove(timeName);
                prefEditor.remove(contentsName);
                prefEditor.commit();
            }
        }
    }
    public static Long getPkgRequestTime(Context c, AdData adData) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData" , Context.MODE_PRIVATE);
        if (initPreferences != null) {
            String name = PKGREQUESTTIME + "_" + adData.getPublisher() + "_" + adData.getMedia();
            MzLog.d("getPkgRequestTime : " + name);
            // Gives 0 when no package request time is stored for this pair.
            return initPreferences.getLong(name, 0);
        }
        return 0L;
    }
    public static String getAdgroup(Context c, AdData adData) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData" , Context.MODE_PRIVATE);
        if (initPreferences != null) {
            // Builds the key from adData.getSection(), not from a separate argument, so it reads
            // back what setGroupNo stored only when that call passed the same section; otherwise
            // it gives an empty string.
            String name = ADGROUPNO + "_" + adData.getPublisher() + "_" + adData.getMedia() + "_" + adData.getSection();
            MzLog.d("getAdgroup : " + name);
            return initPreferences.getString(name, "");
        }
        return "";
    }
    public static String getPkg(Context c, AdData adData) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData" , Context.MODE_PRIVATE);
        if (initPreferences != null) {
            // An empty string means no package data is cached for this pair.
            String name = PKGDATA + "_" + adData.getPublisher() + "_" + adData.getMedia();
            MzLog.d("getPkg : " + name);
            return initPreferences.getString(name, "");
        }
        return "";
    }
    /**
     * Clears every key in AdPkgManData, including package data, times and group numbers for all
     * publishers and media.
     */
    public static void removeAll(Context c) {
        final SharedPreferences initPreferences = c.getSharedPreferences("AdPkgManData", Context.MODE_PRIVATE);
        if (initPreferences != null) {
            SharedPreferences.Editor prefEditor = initPreferences.edit();
            if (prefEditor != null) {
                prefEditor.clear();
                MzLog.d("removeAll : ");
                prefEditor.commit();
            }
        }
    }
}
