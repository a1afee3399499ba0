/*
 * Keeps per-section ad groups for package targeting. schedule fetches the package list through
 * ScheduleRequestInitInfo's helpers and stores the body in AdPackageSharedManager. pkgData then
 * rereads it, checks each listed package with PackageManager, writes or removes each section's ad
 * group, and the listener runs on the main looper. init must run before schedule or pkgData.
 * Data.PKG_TARGET_USE is the static switch ApiManager reads to decide whether to send the ad
 * group.
 */
package com.ellevio.common.api.schedule;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdPackageSharedManager;
import com.ellevio.man.data.AdData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Package targeting: fetches the package list (MzConfig.URLPKGLIST) and stores, per section, the
 * ad groups whose package is installed on this device.
 */
public class ScheduleRequestPackage {

    private Context context;
    private AdData adData;
    private Timer timer = null;

    /**
     * Extends the init-info listener so it can be handed to ScheduleRequestInitInfo.onMain.
     */
    public interface OnScheduleListener extends ScheduleRequestInitInfo.OnScheduleListener {
    }

    public static class Data {
        /**
         * Set from the init info's pkg_target_use. While true, the request parameters carry the ad
         * group.
         */
        public static boolean PKG_TARGET_USE = false;
    }

    public void init(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * For each section of the stored list ({"list":[{"section","adgroup_no","pkg"}]}), stores the
     * comma-joined ad group numbers of the installed packages, or removes the section's group when
     * none is installed.
     */
    public void pkgData() {

        try {
            // A missing "list", or an item missing a key, throws before the write loop, so a bad
            // list changes nothing stored.
            JSONArray list = new JSONObject(AdPackageSharedManager.getPkg(context, adData)).getJSONArray("list");
            // Insertion order keeps sections in their first-seen order, so writes follow the list.
            Map<String, String> groups = new LinkedHashMap<>();
            PackageManager packageManager = context.getPackageManager();

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String section = item.getString("section");
                // Every listed section gets an entry, starting at "", so a section with no
                // installed package ends up removed below.
                String group = groups.containsKey(section) ? groups.get(section) : "";
                if (isInstalled(packageManager, item.getString("pkg"))) {
                    // For example, A:1 installed, A:2 absent, A:3 installed and B:4 absent give A
                    // "1,3" and B "", so A is stored and B removed.
                    group = "".equals(group) ? item.getString("adgroup_no") : group + "," + item.getString("adgroup_no");
                }
                groups.put(section, group);
            }

            // One timestamp is shared by every write of this pass.
            long curTime = System.currentTimeMillis();
            for (Map.Entry<String, String> group : groups.entrySet()) {
                if ("".equals(group.getValue())) {
                    AdPackageSharedManager.removeGroupNo(context, adData, group.getKey(), "", curTime);
                } else {
                    AdPackageSharedManager.setGroupNo(context, adData, group.getKey(), group.getValue(), curTime);
                }
            }
        } catch (JSONException e) {
            MzLog.d("pkgData : " + e);
        }
    }

    private static boolean isInstalled(PackageManager packageManager, String pkg) {
        try {
            // Flags 0 asks for no extra data; a missing package throws NameNotFoundException, read
            // as not installed.
            packageManager.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void schedule(boolean isSchedule, final OnScheduleListener listener) {

        final String url = MzConfig.DOMAIN + MzConfig.URLPKGLIST
                + "?publisher=" + MZUtils.getEncode(adData.getPublisher())
                + "&media=" + MZUtils.getEncode(adData.getMedia());

        timer = ScheduleRequestInitInfo.start(isSchedule, new Runnable() {
            @Override
            public void run() {

                // A null body skips storing, pkgData and the listener alike.
                String body = ScheduleRequestInitInfo.get(url);
                if (body != null) {
                    AdPackageSharedManager.setPkg(context, adData, body, System.currentTimeMillis());
                    pkgData();
                    ScheduleRequestInitInfo.onMain(listener);
                }
            }
        });
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
