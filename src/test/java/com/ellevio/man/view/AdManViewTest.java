/*
 * Covers the banner path of AdManView against the server stub. The tests check refusals before any
 * request, the parameters and callbacks of a shown page, and the replacement of the WebView on a
 * new request. They also check location permission and values, and the advertising ID. Each test
 * sets up the device through AdTestHost, then plays the page's part through its JavaScript bridge.
 */
package com.ellevio.man.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellevio.AdTestHost;
import com.ellevio.common.MzConfig;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.data.AdData;
import com.ellevio.stubs.AdServerStub;
import com.ellevio.stubs.AdidServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManViewTest {

    private AdServerStub server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new AdServerStub("{}", "{\"list\":[]}").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void requestRefusals() {
        AdTestHost offline = new AdTestHost(false);
        AdData noPublisher = AdTestHost.adData("1", "300");
        // A blank publisher is refused as a setting error, status 2000, even though the device is
        // offline. So this check comes before the network check.
        noPublisher.setPublisher(" ");
        offline.banner(noPublisher);
        offline.waitForCall("fail space-300 device_setting_error 2000");

        offline.banner(AdTestHost.adData("1", "300"));
        offline.waitForCall("fail space-300 devicenetworkerror 1000");
        // Exactly two calls: each refusal reports once, and nothing else reaches the listener.
        assertEquals(2, offline.calls.size());
    }

    @Test
    public void bannerShowsThePageAndHandsOnItsResults() {
        AdTestHost host = new AdTestHost(true);
        WebView webView = AdTestHost.loadedWebView(host.banner(AdTestHost.adData("1", "300")));
        // The WebView loads MzConfig.JS_URL, which the server stub's start() points at its
        // /contents.html.
        assertEquals(MzConfig.JS_URL, shadowOf(webView).getLastLoadedUrl());

        MZWebview.Bridge page = AdTestHost.page(webView);
        String base = page.getParam();
        String ssp = page.getSspParam();
        for (String param : new String[] {base, ssp}) {
            // Both strings carry the AdData fields in this order, with api 1 from the api mode,
            // followed by os=3, version=110 and format=json.
            assertTrue(param, param.startsWith("publisher=100&media=200&section=300&api=1&w=320&h=50&os=3&version=110&format=json&"));
            // adid is empty because setUpDevice cleared it and no ID service is registered.
            assertTrue(param, param.contains("&adid=&key="));
        }
        // The two strings differ only here as far as checked: type=base for getParam and type=ssp
        // for getSspParam.
        assertTrue(base.contains("&type=base&") && ssp.contains("&type=ssp&"));

        page.onAdSuccessCode("guarantee", "200", "{}");
        host.waitForCall("success space-300 guarantee 200 {}");

        // Calls the WebViewClient's error callback directly. The listener must get an error with
        // type "error", followed by the code and failing URL as passed.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", MzConfig.JS_URL);
        host.waitForCall("error space-300 error -2 " + MzConfig.JS_URL);

        page.onAdEvent("click", "200", "{\"click_url\":\"https://example.org/c\"}");
        // The same click sent twice gives two events but only one started activity, as the final
        // assertNull shows.
        page.onAdEvent("click", "200", "{\"click_url\":\"https://example.org/c\"}");
        AdTestHost.waitFor(() -> host.calls.stream().filter(c -> c.startsWith("event space-300 click")).count() == 2);
        // The ACTION_VIEW intent for click_url is started on the application.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/c", opened.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aViewKeepsOneWebviewAndMayLeaveBeforeItsData() {
        AdTestHost host = new AdTestHost(true);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // A view added and removed before setData must not fail when it is detached.
        AdManView unset = new AdManView(host.activity);
        content.addView(unset);
        content.removeView(unset);

        AdManView view = host.banner(AdTestHost.adData("1", "300"));
        WebView first = AdTestHost.loadedWebView(view);
        // A second request on the same view must destroy the first WebView and leave one child,
        // not two.
        view.request(host.handler);
        AdTestHost.waitFor(() -> shadowOf(first).wasDestroyCalled());
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void locationAsksForPermissionOrCarriesTheLocation() {
        AdTestHost host = new AdTestHost(true);
        AdData adData = AdTestHost.adData("1", "300");
        // Location "1" without the permission makes the view call onPermissionSetting with the
        // space id.
        adData.setLocation("1");
        host.banner(adData);
        host.waitForCall("permission space-300");

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        String param = AdTestHost.page(AdTestHost.loadedWebView(host.banner(adData))).getParam();
        // Once the permission is granted, the GPS last-known location is appended as lat and lng,
        // here 37.5 and 127.25.
        assertTrue(param, param.endsWith("&lat=37.5&lng=127.25"));
    }

    @Test
    public void advertisingIdFromTheServiceOrEmpty() {
        AdTestHost host = new AdTestHost(true);
        String param = AdTestHost.page(AdTestHost.loadedWebView(host.banner(AdTestHost.adData("1", "300")))).getParam();
        assertTrue(param, param.contains("&adid=&"));

        // Registering the Binder lets bindService reach it. The next request's adid then carries
        // this ID, which is also kept in MzConfig.adid.
        new AdidServiceStub("38400000-8cf0-11bd-b23e-10b96e40000d").register(app);
        param = AdTestHost.page(AdTestHost.loadedWebView(host.banner(AdTestHost.adData("1", "301")))).getParam();
        assertTrue(param, param.contains("&adid=38400000-8cf0-11bd-b23e-10b96e40000d&"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", MzConfig.adid);
    }
}
