/*
 * Runs ExampleActivity end to end under Robolectric. It starts an AdServerStub serving two bodies
 * shaped like the init info and the package list, marks the device as connected, registers an
 * advertising-ID service stub, then builds the activity. For each ad it takes the loaded WebView,
 * prints its URL and parameters, and calls the "manjs" bridge as the page would. Every step waits
 * on activity.callbacks, because results reach the listener only after a thread hop and a post to
 * the handler. The interstitial's success must start AdActivity, and its close event must finish
 * it.
 */
package com.ellevio.example;

import android.view.View;
import android.webkit.WebView;

import com.ellevio.AdTestHost;
import com.ellevio.man.activity.AdActivity;
import com.ellevio.man.view.AdManPage;
import com.ellevio.stubs.AdServerStub;
import com.ellevio.stubs.AdidServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts ExampleActivity under Robolectric: mvn -q test -Dtest=ExampleApp
 * It does the device's and the network's part (the ad server and advertising-ID stand-ins, a
 * connected network), then plays the ad page's part through each WebView's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void start() throws Exception {
        AdServerStub server = new AdServerStub("{\"ab_interval\":\"0\",\"pkg_target_use\":\"0\"}", "{\"list\":[]}").start();
        AdTestHost.setUpDevice(true);
        new AdidServiceStub("38400000-8cf0-11bd-b23e-10b96e40000d").register(RuntimeEnvironment.getApplication());
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        System.out.println("-- banner");
        WebView bannerPage = AdTestHost.loadedWebView(activity.banner);
        printPage(bannerPage);
        // The bridge delivers asynchronously through MZWebview.post, so the count is polled rather
        // than checked at once.
        AdTestHost.page(bannerPage).onAdSuccessCode("guarantee", "200", "{}");
        AdTestHost.waitFor(() -> activity.callbacks == 1);

        System.out.println("-- interstitial");
        WebView interstitialPage = AdTestHost.loadedWebView(AdTestHost.pageView(activity.interstitial));
        printPage(interstitialPage);
        // A success carrying bg_color and click_url is what leads to AdActivity being started.
        AdTestHost.page(interstitialPage).onAdSuccessCode("guarantee", "200",
                "{\"bg_color\":\"#112233\",\"click_url\":\"https://example.org/x\"}");
        // Robolectric only records started intents, so the test waits for one and builds
        // AdActivity from it on the next line.
        AdTestHost.waitFor(() -> activity.callbacks == 2 && shadowOf(activity).peekNextStartedActivity() != null);
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The static successAdManView's parent is the popup container, and its layout params give
        // the size printed.
        View popup = (View) AdManPage.successAdManView.getParent();
        System.out.println("AdActivity opened, popup " + popup.getLayoutParams().width + " x " + popup.getLayoutParams().height);

        AdTestHost.page(interstitialPage).onAdEvent("close", "200", "{}");
        // The close event must both reach the listener (count 3) and finish AdActivity.
        AdTestHost.waitFor(() -> activity.callbacks == 3 && adActivity.isFinishing());
        System.out.println("AdActivity closed");
        server.stop();
    }

    /**
     * Shows the URL the WebView last loaded and the parameters the page would read through
     * getParam.
     */
    private static void printPage(WebView page) {
        System.out.println("page: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("parameters: " + AdTestHost.page(page).getParam());
    }
}
