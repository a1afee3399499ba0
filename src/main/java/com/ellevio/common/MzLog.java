/*
 * Static logging front end: each level method writes to Logcat under one tag only while ISLOG is
 * true. When ISUPDATELOG is also true, UPDATE appends the message as a numbered, colored HTML line
 * to the shared LOG string, and DESTROY resets that buffer and its counter. The flags are public
 * and mutable, so callers switch logging on and off at run time.
 */
package com.ellevio.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * log 사용.
 */
public class MzLog {
    /**
     * Master switch; every level method except devLog, plus toast and getTime, does nothing while
     * it is false.
     */
    public static boolean ISLOG = false;
    public static boolean ISJAVALOG = false;
    public static boolean ISUPDATELOG = false;

    private static final boolean ISFILEPOSITION = false;

    private static final String TAG = "MZ";
    private static final String JAVATAG = "MZ";

    /**
     * Grows with every buffered message until DESTROY is called; LOGLINE numbers each line from 1.
     */
    public static String LOG = "";
    public static int LOGLINE = 0;

    public final static class ServerLogStyle {
        public final static String USED = "1";
        public final static String NOT_USED = "0";
    }

    public static final void e(String log) {
        if (ISLOG) {
            Log.e(TAG, log);
            UPDATE(log,"e");
        }
    }

    public static final void d(String log) {
        if (ISLOG) {
            Log.d(TAG, log);
            UPDATE(log,"d");
        }
    }

    public static final void i(String log) {
        if (ISLOG) {
            Log.i(TAG, log);
            UPDATE(log,"i");
        }
    }

    public static final void v(String log) {
        if (ISLOG) {
            Log.v(TAG, log);
            UPDATE(log,"v");
        }
    }

    public static final void w(String log) {
        if (ISLOG) {
            Log.w(TAG, log);
            UPDATE(log,"w");
        }
    }
    /**
     * Logs only when ISLOG is false, the reverse of the level methods, and never reaches UPDATE.
     */
    public static final void devLog(String log) {
        if (!ISLOG) {
            Log.v(TAG, log);
        }
    }
    public static final void javascriptLog(String log) {
        // Needs both ISLOG and ISJAVALOG; the buffered line gets the javascriptLog color.
        if (ISLOG && ISJAVALOG) {
            Log.d(JAVATAG, "MANJS LOG : " + log);
            UPDATE(log,"javascriptLog");
        }
    }
    private static void UPDATE(String log, String type){
        if(ISUPDATELOG){
            String color = "E57733";
            // Each type picks a hex color; an unmatched type keeps the default E57733.
            if("e".equals(type)){ color = "CD0000"; }
            else if("d".equals(type)){ color = "EF8B47"; }
            else if("i".equals(type)){ color = "aaaaaa"; }
            else if("v".equals(type)){ color = "dcdcdc"; }
            else if("w".equals(type)){ color = "E17878"; }
            else if("devLog".equals(type)){ color = "DA70D6"; }
            else if("javascriptLog".equals(type)){ color = "46D2D2"; }

            LOGLINE ++;
            // Example: with LOGLINE at 2, e("x") appends a white "3. " prefix, then x in color
            // CD0000, ending in <br>.
            LOG += "<font color='#FFFFFF'>"+LOGLINE+". </font><font color='#"+color+"'>"+log+"</font><br>";
        }
    }
    public static void DESTROY(){
        LOGLINE = 0;
        LOG = "";
    }
    /**
     * Get the current calling location.
     */
    private static String buildLogInfo() {
        // Index 4 counts frames up from getStackTrace itself, so the reported location depends on
        // the exact call depth between the logging call and here.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();

        sb.append("[ ");
        sb.append(ste.getFileName());
        sb.append(" / ");
        sb.append(ste.getMethodName());
        sb.append(" / ");
        sb.append(ste.getLineNumber());
        sb.append(" ] ");

        return sb.toString();
    }

    /**
     * android toast.
     */
    public static final void toast(Context context, String text) {
        if (ISLOG) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static final String getTime(){
        String time = "";
        // Returns an empty string while ISLOG is false, so formatting is skipped when logs are
        // off.
        if(ISLOG){
            time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        }
        return time;
    }
}
