/*
 * Keeps the init info current. schedule builds the URL from the publisher and media of the AdData
 * given to init, and a daemon Timer fetches it, stores the body with its fetch time in
 * AdInitInfoSharedManager, reparses it into data and then calls the listener on the main looper.
 * init must run before schedule or initInfoData, since both use context and adData. start, onMain
 * and get are package-level helpers that ScheduleRequestPackage reuses for its own fetch.
 */
package com.ellevio.common.api.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.man.data.AdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches the init info (MzConfig.URLPKGCONF) into AdInitInfoSharedManager and reads it back into
 * data.
 */
public class ScheduleRequestInitInfo {

    /**
     * How often a schedule started with isSchedule true fetches again.
     */
    static final long PERIOD = 60 * 60 * 1000;

    private Context context;
    private AdData adData;
    /**
     * Holds only the timer of the most recent schedule call, which is the only one cancel stops.
     */
    private Timer timer = null;

    /**
     * null until init info is stored and parses.
     */
    public Data data = null;

    public interface OnScheduleListener {
        void OnSchedule();
    }

    /**
     * Both fields are filled with optString, so a missing key gives "" rather than an exception;
     * for example, {"ab_interval":"0"} yields pkg_target_use "".
     */
    public static class Data {

        private String ab_interval = "";
        private String pkg_target_use = "";

        public String getAb_interval() {
            return ab_interval;
        }

        public String getPkg_target_use() {
            return pkg_target_use;
        }
    }

    public void init(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * Reads the stored init info into data, synchronously. Nothing stored, or nothing that parses,
     * leaves data null.
     */
    public void initInfoData() {

        Data parsed = null;
        try {
            JSONObject json = new JSONObject(AdInitInfoSharedManager.getInitInfo(context));
            parsed = new Data();
            parsed.ab_interval = json.optString("ab_interval");
            parsed.pkg_target_use = json.optString("pkg_target_use");
        } catch (JSONException e) {
            MzLog.d("initInfoData : " + e);
        }
        // Assigned once, after both fields are set, so this method never leaves a partly filled
        // Data in data.
        data = parsed;
    }

    /**
     * With isSchedule false the URL is fetched once; with true it is fetched again every PERIOD.
     */
    public void schedule(boolean isSchedule, final OnScheduleListener listener) {

        final String url = MzConfig.DOMAIN + MzConfig.URLPKGCONF
                + "?publisher=" + MZUtils.getEncode(adData.getPublisher())
                + "&media=" + MZUtils.getEncode(adData.getMedia())
                + "&os=" + MzConfig.OS_CODE;

        timer = start(isSchedule, new Runnable() {
            @Override
            public void run() {

                // Runs on the timer's thread; a failed fetch leaves the stored info and data
                // unchanged and skips the listener.
                String body = get(url);
                if (body != null) {
                    AdInitInfoSharedManager.setInitInfo(context, body, System.currentTimeMillis());
                    initInfoData();
                    onMain(listener);
                }
            }
        });
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs fetch off the main thread, once, or at PERIOD while isSchedule is true.
     */
    static Timer start(boolean isSchedule, final Runnable fetch) {

        // A daemon timer, so it never keeps the process alive; each call starts a new timer
        // thread.
        Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                fetch.run();
            }
        };
        if (isSchedule) {
            // No delay before the first run, then every hour: runs at 0, 3 600 000 ms, 7 200 000
            // ms and so on.
            timer.schedule(task, 0, PERIOD);
        } else {
            timer.schedule(task, 0);
        }
        return timer;
    }

    /**
     * The listener is called unchecked on the main thread, so it must not be null.
     */
    static void onMain(final OnScheduleListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSchedule();
            }
        });
    }

    /**
     * The body of an HTTP 200 answer, or null (logged) for any other answer or failure.
     */
    static String get(String url) {

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get up to 10 000 ms before an exception ends in the null
            // path.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only 200 counts; a 204 or a 500 both give null.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                MzLog.e("schedule " + url + " : " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            MzLog.e("schedule " + url + " : " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 code.
            if (connection != null) connection.disconnect();
        }
    }
}
