/*
 * Small static helpers for network state, opening click URLs, random keys, blank-string checks,
 * URL encoding and size rounding; the methods share no state.
 */
package com.ellevio.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.RequiresPermission;

import java.net.URLEncoder;
import java.util.UUID;

public class MZUtils {
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the result is false; a network
        // that is still connecting counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            MzLog.d("isOnline true");
            return true;
        }

        MzLog.w("isOnline false");
        return false;
    }

    public static void goClickUrl(Context c, String url){
        MzLog.d("adActivityData.getClickUrl() go : " + url);

        // An intent: URL is parsed into the intent it describes; the other schemes give an
        // ACTION_VIEW intent of the URL. An app that is missing or a bad URL is only logged.
        // FLAG_ACTIVITY_NEW_TASK is needed when c is not an Activity. url must not be null.
        if(url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("market:")){
            try{
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }catch (Exception e){MzLog.e("goClickUrl : " + e);}
        }else{
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
    public static String getUUIDKey(){
        return UUID.randomUUID().toString();
    }
    /**
     * Returns true for null, empty or whitespace-only input, e.g. "  " trims to length 0 and gives
     * true, while " a " gives false.
     */
    public static boolean checkNullString(String str) {
        boolean is = true;
        if (str != null && str.length() > 0 && str.trim().length() > 0) {
            is = false;
        }
        return is;
    }
    public static String getEncode(String data){
        // Trims before and after encoding; any failure, including a null data that throws on trim,
        // is logged and gives an empty string.
        try{return URLEncoder.encode(data.trim(), "UTF-8").trim();}
        catch (Exception e){MzLog.e("getEncode : " + e);}
        return "";
    }

    /**
     * Returns the largest multiple of baseSize that is at most maxSize by stepping start upward,
     * or 0 when baseSize already exceeds maxSize; e.g. baseSize 50 and maxSize 170 pass 50, 100
     * and 150, stop at 200, and return 150.
     */
    public static int nearSize(int baseSize, float maxSize){
        int result = 0;
        int start = 1;
        while (baseSize * start <= maxSize) {
            result = baseSize * start;
            MzLog.d("maxSize : " + maxSize);
            MzLog.d("start : " + start);
            MzLog.d("result : " + result);
            start++;
        }
        return result;
    }
}
