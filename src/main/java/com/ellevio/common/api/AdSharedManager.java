/*
 * Tracks, per ad slot, the earliest time the next ad call is allowed, in the private preferences
 * file AdManData. setAdCallNextTime reads an interval through ScheduleRequestInitInfo on a new
 * thread and stores the current time plus that interval. checkAdCall later compares the current
 * time with the stored value on another thread and reports the answer to a Handler. The two run on
 * separate threads, so a check started right after setAdCallNextTime may still see the previous
 * time.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ellevio.common.MzLog;
import com.ellevio.common.api.schedule.ScheduleRequestInitInfo;
import com.ellevio.man.data.AdData;

import java.util.Calendar;

public class AdSharedManager {

    private String fileName = "AdManData";

    public String getAdId(AdData adData){
        // Concatenates publisher, media and section with no separator, e.g. 10, 20 and 30 give the
        // key 102030.
        return adData.getPublisher() +
            adData.getMedia() +
            adData.getSection();
    }

    public void setAdCallNextTime(final Context c, final AdData adData){
        new Thread(new Runnable(){
            @Override
            public void run() {
                ScheduleRequestInitInfo scheduleRequestInitInfo = new ScheduleRequestInitInfo();
                scheduleRequestInitInfo.init(c, adData);
                scheduleRequestInitInfo.initInfoData();
                long interval = 0;
                try {
                    // A null or empty ab_interval, or one that fails Long.parseLong, leaves
                    // interval at 0, so the next call is allowed at once.
                    if (scheduleRequestInitInfo.data != null &&
                            scheduleRequestInitInfo.data.getAb_interval() != null &&
                            !"".equals(scheduleRequestInitInfo.data.getAb_interval())
                    ) {
                        interval = Long.parseLong(scheduleRequestInitInfo.data.getAb_interval());
                    }
                } catch (Exception e) {
                    interval = 0;
                }

                SharedPreferences initPreferences = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);

                if (initPreferences != null) {
                    SharedPreferences.Editor prefEditor = initPreferences.edit();
                    if (prefEditor != null) {
                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        // The interval is counted in seconds: an ab_interval of 30 sets nextTime
                        // to the current time plus 30000 ms.
                        long nextTime = currentTime + (interval * 1000);
                        String id = getAdId(adData);
                        MzLog.d("setAdCallTime id : " + id);
                        MzLog.d("setAdCallTime nextTime: " + nextTime);
                        prefEditor.putLong(id, nextTime);
                        prefEditor.commit();
                    }
                }
            }
        }).start();
    }
    public Long getAdCallNextTime(Context c, AdData adData) {
        final SharedPreferences initPreferences = c.getSharedPreferences(fileName , Context.MODE_PRIVATE);
        if (initPreferences != null) {
            String id = getAdId(adData);
            MzLog.d("getAdCallNextTime id : " + id);
            // Gives 0 when no time is stored for this id, and any current time passes that check.
            long nextTime = initPreferences.getLong(id, 0);
            MzLog.d("getAdCallNextTime nextTime : " + nextTime);
            return nextTime;
        }
        return 0L;
    }

    public void checkAdCall(final Context c, final AdData adData, final Handler handler){
        new Thread(new Runnable(){
            @Override
            public void run() {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long checkTime = getAdCallNextTime(c, adData);
                MzLog.d("checkAdCall id : " + getAdId(adData));
                MzLog.d("checkAdCall currentTime : " + currentTime);
                MzLog.d("checkAdCall checkTime : " + checkTime);
                // Sends what 1 when the stored time has been reached or none exists, and what 0
                // otherwise; the Handler receives the message on its own looper thread.
                if(currentTime >= checkTime){
                    MzLog.d("checkAdCall go");
                    handler.sendEmptyMessage(1);
                } else {
                    MzLog.d("checkAdCall stop");
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
}
