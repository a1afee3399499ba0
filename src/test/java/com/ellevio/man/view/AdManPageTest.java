/*
 * Drives interstitials from start to finish. showInterstitial requests an AdManPage and plays the
 * page's success, carrying a background color and an intent click URL. It then builds the
 * AdActivity that the host activity started. The main test checks the popup and full sizes, resume
 * and close handling, the click opening the parsed intent, and that a new interstitial destroys
 * the previous WebView. A last test round-trips AdData through a Parcel.
 */
package com.ellevio.man.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellevio.AdTestHost;
import com.ellevio.man.activity.AdActivity;
import com.ellevio.man.data.AdData;
import com.ellevio.stubs.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManPageTest {

    private AdServerStub server;

    @Before
    public void startServer() throws Exception {
        // Init info {} and an empty list leave no interval or package targeting to affect the
        // requests.
        server = new AdServerStub("{}", "{\"list\":[]}").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static final String SUCCESS = "{\"bg_color\":\"#112233\",\"click_url\":\"intent://example.org/x#Intent;scheme=https;package=org.example.browser;end\"}";

    /** An interstitial as a host requests it, up to the AdActivity that its "200" opens. */
    private ActivityController<AdActivity> showInterstitial(AdTestHost host, String section, String isPopup) throws Exception {
        AdData adData = AdTestHost.adData("2", section);
        adData.setPopup(isPopup);
        AdManPage page = new AdManPage(host.activity);
        page.setData(adData, host);
        page.request(host.handler);

        WebView webView = AdTestHost.loadedWebView(AdTestHost.pageView(page));
        // Acts as the page reporting a guarantee success with status 200. After it, AdManPage is
        // expected to start AdActivity.
        AdTestHost.page(webView).onAdSuccessCode("guarantee", "200", SUCCESS);
        host.waitForCall("success space-" + section + " guarantee 200 " + SUCCESS);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it next.
        AdTestHost.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric does not launch started activities, so the test builds AdActivity from the
        // captured intent. Its setup() must record the activity in AdManPage.adActivity.
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, intent).setup();
        assertSame(adActivity.get(), AdManPage.adActivity);
        return adActivity;
    }

    @Test
    public void interstitialOpensAdActivityAndCloses() throws Exception {
        AdTestHost host = new AdTestHost(true);
        ActivityController<AdActivity> popup = showInterstitial(host, "400", "1");
        AdManView adView = AdManPage.successAdManView;
        ViewGroup.LayoutParams size = ((View) adView.getParent()).getLayoutParams();
        // With popup "1" the container is 160 by 240, while popup "0" below gives 313 by 470, so
        // the popup flag chooses the size.
        assertEquals(160, size.width);
        assertEquals(240, size.height);

        WebView webView = AdTestHost.loadedWebView(adView);
        // Pausing and resuming the activity must reach the WebView's onResume.
        popup.pause().resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // A close event from the page must both reach the listener and finish the activity, which
        // destroys its WebView.
        AdTestHost.page(webView).onAdEvent("close", "200", "{}");
        host.waitForCall("event space-400 close 200");
        AdTestHost.waitFor(() -> popup.get().isFinishing());
        assertTrue(shadowOf(webView).wasDestroyCalled());

        showInterstitial(host, "401", "0");
        View popupLayout = (View) AdManPage.successAdManView.getParent();
        assertEquals(313, popupLayout.getLayoutParams().width);
        assertEquals(470, popupLayout.getLayoutParams().height);
        // bg_color #112233 from SUCCESS becomes the backdrop color with full alpha: 0xFF112233.
        assertEquals(0xFF112233, ((ColorDrawable) ((View) popupLayout.getParent()).getBackground()).getColor());
        ((View) popupLayout.getParent()).performClick();
        // Clicking the backdrop opens click_url, and that intent is started on the application
        // rather than on the host activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.org/x", opened.getDataString());
        assertEquals("org.example.browser", opened.getPackage());

        WebView shown = AdTestHost.loadedWebView(AdManPage.successAdManView);
        showInterstitial(host, "402", "1");
        // Showing another interstitial destroys the WebView of the one still shown.
        assertTrue(shadowOf(shown).wasDestroyCalled());
    }

    @Test
    public void adDataSurvivesAParcel() {
        AdData adData = AdTestHost.adData("2", "400");
        adData.setPopup("1");
        adData.setPopupBackgroundColor("#000000");
        Parcel parcel = Parcel.obtain();
        adData.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The comparison uses toString output, so it covers only the fields that toString prints.
        assertEquals(adData.toString(), AdData.CREATOR.createFromParcel(parcel).toString());
        parcel.recycle();
    }
}
