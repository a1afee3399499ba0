/*
 * Hosts the ad page in a WebView and connects it to the host app. setting must run first: it
 * creates the WebView, its error hook and the "manjs" bridge, and wraps it in webviewArea for the
 * caller to place. request then stores the parameters, AdData and handler the bridge uses and
 * loads the page, while setData swaps the parameters and calls the page's refresh(). Bridge
 * methods run on the page's thread, so results reach the listener through post on the request's
 * handler, and a click_url is opened from the main looper.
 */
package com.ellevio.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ellevio.common.MZBtnUtils;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdEvent;
import com.ellevio.man.AdListener;
import com.ellevio.man.AdResponseCode;
import com.ellevio.man.data.AdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * The WebView that shows the ad page (MzConfig.JS_URL). The page reads the request parameters and
 * reports its results through the "manjs" bridge, and each result reaches the listener on the
 * request's handler.
 */
public class MZWebview {

    private Context context;
    private AdData adData;
    private ViewGroup parent;
    private AdListener adListener;

    private RelativeLayout webviewArea;
    private WebView webView;

    /**
     * Both start as "", which is what the bridge hands the page before request.
     */
    private String param = "";
    private String sspParam = "";
    /**
     * Null until request, so results reported earlier are only logged.
     */
    private Handler eventHandler = null;

    public MZWebview(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * Builds the webview area: one WebView sized to the ad area (dp, 0 for the whole parent), with
     * load errors reported to adListener and the bridge added as "manjs".
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setting(final ViewGroup parent, final AdListener adListener) {

        this.parent = parent;
        this.adListener = adListener;

        // webView exists only after this, so request, setData and the lifecycle methods depend on
        // setting having run.
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Unlike bridge results, a load error goes straight to the listener on the WebView's
            // thread, with errorCode as the status.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                MzLog.e("MZWebview onReceivedError : " + errorCode + " " + description + " " + failingUrl);
                if (adListener != null) {
                    adListener.onAdErrorCode(parent, adData.getId(), AdResponseCode.Type.ERROR, String.valueOf(errorCode), failingUrl);
                }
            }
        });
        // The name must match the page's calls and the removal in onDestroy.
        webView.addJavascriptInterface(new Bridge(), "manjs");

        webviewArea = new RelativeLayout(context);
        webviewArea.addView(webView, new RelativeLayout.LayoutParams(toPx(adData.getAdAreaWidth()), toPx(adData.getAdAreaHeight())));
    }

    private int toPx(int dp) {
        // 0 means fill the parent, so an ad area left at 0 x 0 gets MATCH_PARENT both ways.
        if (dp == 0) return ViewGroup.LayoutParams.MATCH_PARENT;
        // The cast truncates: 50 dp at density 2.75 is 137.5 px, giving 137.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public RelativeLayout getWebviewArea() {
        return webviewArea;
    }

    /**
     * Keeps the parameters for the page, records the next allowed call time and loads the page.
     */
    public void request(String param, String sspParam, AdData adData, String adid, Handler handler) {

        MzLog.d("MZWebview request adid : " + adid);
        this.param = param;
        this.sspParam = sspParam;
        // Replacing adData here means later results carry the id of the latest request.
        this.adData = adData;
        this.eventHandler = handler;

        // Done on every request, before the page starts loading.
        new AdSharedManager().setAdCallNextTime(context, adData);

        // The movie api mode loads JS_MOVIE_URL; every other mode loads JS_URL.
        webView.loadUrl(AdConfig.API_MOVIE.equals(adData.getApiMode()) ? MzConfig.JS_MOVIE_URL : MzConfig.JS_URL);
    }

    /**
     * Replaces the parameters and asks the loaded page to request again.
     */
    public void setData(String param, String sspParam) {

        this.param = param;
        this.sspParam = sspParam;
        // The page reads the new values through getParam and getSspParam when it refreshes.
        webView.evaluateJavascript("refresh()", null);
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        // The bridge is removed before the WebView is destroyed.
        webView.removeJavascriptInterface("manjs");
        webView.destroy();
    }

    /**
     * Same delivery as AdManPage's m* helpers: a short-lived thread posts to eventHandler, so the
     * listener runs on its looper. Without a handler or listener the callback is only logged.
     */
    private void post(final Runnable callback) {

        // Checked when each result arrives, not when request ran.
        if (eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
        } else if (adListener == null) {
            MzLog.d("MZWebview : adListener미적용");
        } else {
            // Each result gets its own thread, and separate threads post independently, so two
            // results reported close together may reach the handler in either order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    eventHandler.post(callback);
                }
            }).start();
        }
    }

    /**
     * Called by the ad page on its own thread.
     */
    public class Bridge {

        @JavascriptInterface
        public String getParam() {
            return param;
        }

        @JavascriptInterface
        public String getSspParam() {
            return sspParam;
        }

        @JavascriptInterface
        public void onAdSuccessCode(final String type, final String status, final String jsonDataString) {
            MzLog.d("manjs onAdSuccessCode type " + type + " status " + status + " jsonDataString " + jsonDataString);
            post(new Runnable() {
                @Override
                public void run() {
                    // parent is passed as the source object, and the id comes from the latest
                    // request's AdData.
                    adListener.onAdSuccessCode(parent, adData.getId(), type, status, jsonDataString);
                }
            });
        }

        @JavascriptInterface
        public void onAdFailCode(final String type, final String status, final String jsonDataString) {
            MzLog.d("manjs onAdFailCode type " + type + " status " + status + " jsonDataString " + jsonDataString);
            post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdFailCode(parent, adData.getId(), type, status, jsonDataString);
                }
            });
        }

        /**
         * A click that carries a click_url also opens it, at most once per MZBtnUtils window.
         */
        @JavascriptInterface
        public void onAdEvent(final String type, final String status, final String jsonDataString) {
            MzLog.d("manjs onAdEvent type " + type + " status " + status + " jsonDataString " + jsonDataString);
            post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdEvent(parent, adData.getId(), type, status, jsonDataString);
                }
            });

            // Opening the click_url does not depend on post, so it happens even without a handler
            // or listener.
            if (AdEvent.Type.CLICK.equals(type)) {
                try {
                    JSONObject jsonData = new JSONObject(jsonDataString);
                    if (jsonData.has("click_url")) {
                        final String clickUrl = jsonData.getString("click_url");
                        // Handed to the main looper because the bridge runs on the page's thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                MZBtnUtils.setDelayClick(new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() {
                                        MZUtils.goClickUrl(context, clickUrl);
                                        return true;
                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Click data that is not JSON is only logged; the listener has already been
                    // sent the event.
                    MzLog.e("manjs onAdEvent : " + e);
                }
            }
        }

        @JavascriptInterface
        public void javascriptLog(String log) {
            MzLog.javascriptLog(log);
        }
    }
}
