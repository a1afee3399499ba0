/*
 * Builds a screen whose vertical layout holds a banner area at the top, then sets up and requests
 * a banner AdManView and an interstitial AdManPage that share one main-looper Handler and report
 * to this activity as their listener. Both ads start from adData, which fills the common publisher
 * and media, and the caller adds the size or the popup flag before setData. Each ad calls setData
 * and then request, in that order. Every listener callback goes through print, which counts it in
 * callbacks so a test can wait for each step.
 */
package com.ellevio.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;
import com.ellevio.man.view.AdManView;

/**
 * A host app's screen: a 320 x 50 banner at the top, and an interstitial requested at once. Its
 * listener prints every callback with its codes.
 */
public class ExampleActivity extends Activity implements AdListener {

    /**
     * Package-private so ExampleApp can reach the ad views and the callback count directly.
     */
    AdManView banner;
    AdManPage interstitial;
    /**
     * Bumped once per listener callback; ExampleApp waits for it to reach 1, 2 and 3 in turn.
     */
    int callbacks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout bannerArea = new FrameLayout(this);
        layout.addView(bannerArea);
        setContentView(layout);

        // One handler on the main looper is given to both requests.
        Handler handler = new Handler(Looper.getMainLooper());

        AdData bannerData = adData("example-banner", "300", AdConfig.API_BANNER);
        // The ad area is in dp, so on a density 2.0 screen this 320 x 50 banner becomes a 640 x
        // 100 px WebView in MZWebview.
        bannerData.setAdAreaWidth(320);
        bannerData.setAdAreaHeight(50);
        banner = new AdManView(this);
        banner.setData(bannerData, this);
        banner.request(handler);
        // Places the banner's view inside the empty bannerArea created above.
        banner.addBannerView(bannerArea);

        AdData interstitialData = adData("example-interstitial", "301", AdConfig.API_INTER);
        // AdData flags are "1" or "0"; "1" marks this interstitial as a popup.
        interstitialData.setPopup("1");
        interstitial = new AdManPage(this);
        interstitial.setData(interstitialData, this);
        interstitial.request(handler);
    }

    /**
     * Publisher "100" and media "200" are shared, and only the section tells the ads apart ("300"
     * banner, "301" interstitial); all three must be non-empty for passCheck.
     */
    private static AdData adData(String id, String section, String apiMode) {
        AdData adData = new AdData();
        adData.setId(id);
        adData.setPublisher("100");
        adData.setMedia("200");
        adData.setSection(section);
        adData.setApiMode(apiMode);
        return adData;
    }

    @Override
    public void onAdSuccessCode(Object o, String id, String type, String status, String json) {
        print("onAdSuccessCode id=" + id + " type=" + type + " status=" + status + " data=" + json);
    }

    @Override
    public void onAdFailCode(Object o, String id, String type, String status, String json) {
        print("onAdFailCode id=" + id + " type=" + type + " status=" + status + " data=" + json);
    }

    @Override
    public void onAdErrorCode(Object o, String id, String type, String status, String failingUrl) {
        print("onAdErrorCode id=" + id + " type=" + type + " status=" + status + " url=" + failingUrl);
    }

    @Override
    public void onAdEvent(Object o, String id, String type, String status, String json) {
        print("onAdEvent id=" + id + " type=" + type + " status=" + status + " data=" + json);
    }

    @Override
    public void onPermissionSetting(Object o, String id) {
        print("onPermissionSetting id=" + id);
    }

    private void print(String callback) {
        // Counts before printing, so a waiter that sees the new count has the callback's line
        // already queued.
        callbacks++;
        System.out.println(callback);
    }
}
