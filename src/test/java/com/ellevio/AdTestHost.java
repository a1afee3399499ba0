/*
 * Supplies the shared fixture for the ad tests: a Robolectric activity, a shadowed network state,
 * and an AdListener that turns each callback into one string in calls. Tests build AdData with
 * adData and show it through banner or AdManPage. They then poll with waitFor, which drains the
 * paused main looper so that work posted from background threads can run. loadedWebView and page
 * reach into the view tree and the WebView's JavaScript interface, so a test can act as the page.
 * setUpDevice resets static state that would otherwise carry from one request into the next test.
 */
package com.ellevio;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellevio.common.MzConfig;
import com.ellevio.common.api.Position;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;
import com.ellevio.man.view.AdManView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: an activity, a connected network, a listener that records its
 * callbacks, and waiting on the paused main looper for what background threads post.
 */
public class AdTestHost implements AdListener {

    /**
     * Each listener callback appends one string here. The list is synchronized so that it can be
     * appended and read from different threads.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The main-looper handler passed to request(). With the looper paused, anything posted to it
     * runs only when waitFor idles the looper.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * setup() takes the activity through create, start and resume, so its android.R.id.content
     * view exists for addBannerView.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public AdTestHost(boolean online) {
        setUpDevice(online);
    }

    /** Clears what an earlier request left in static fields, and connects the network or not. */
    public static void setUpDevice(boolean online) {
        // Gives each test an empty advertising ID, no location and package targeting off.
        // AdManViewTest relies on adid staying empty until an ID service answers.
        MzConfig.adid = "";
        Position.location = null;
        ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With online false, the active network is null. AdManViewTest expects that to produce the
        // devicenetworkerror fail.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The id is "space-" plus the section, as the listener strings then show: section "300" gives
     * space-300. Publisher 100, media 200 and the 320 by 50 area reappear in the request
     * parameters that the tests match.
     */
    public static AdData adData(String apiMode, String section) {
        AdData adData = new AdData();
        adData.setId("space-" + section);
        adData.setPublisher("100");
        adData.setMedia("200");
        adData.setSection(section);
        adData.setApiMode(apiMode);
        adData.setAdAreaWidth(320);
        adData.setAdAreaHeight(50);
        return adData;
    }

    /** A banner as a host shows it, from setData to addBannerView. */
    public AdManView banner(AdData adData) {
        AdManView view = new AdManView(activity);
        view.setData(adData, this);
        view.request(handler);
        view.addBannerView((ViewGroup) activity.findViewById(android.R.id.content));
        return view;
    }

    /**
     * Polls until done holds, for at most 10 seconds. Each round runs everything queued on the
     * main looper, then sleeps 5 ms so background threads can post more. A timeout fails the test
     * through assertTrue rather than hanging.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of an early return that would
                // look like success.
                throw new AssertionError(e);
            }
        }
    }

    public void waitForCall(String call) {
        waitFor(() -> calls.contains(call));
    }

    /** The WebView of the view's newest request, once it has loaded the page. */
    public static WebView loadedWebView(AdManView view) {
        // The child count is checked first because lastWebView would index -1 on an empty view.
        // The newest child is looked up again each round, so a later request's WebView is the one
        // awaited.
        waitFor(() -> view.getChildCount() > 0 && shadowOf(lastWebView(view)).getLastLoadedUrl() != null);
        return lastWebView(view);
    }

    private static WebView lastWebView(AdManView view) {
        // Takes each child of the view to be a container whose first child is the WebView, and the
        // last child to belong to the newest request.
        return (WebView) ((ViewGroup) view.getChildAt(view.getChildCount() - 1)).getChildAt(0);
    }

    /** The view that an interstitial shows its page in. */
    public static AdManView pageView(AdManPage page) {
        try {
            // adManView is private in AdManPage, so the field is read by reflection; if the field
            // is renamed, this ends in an AssertionError.
            Field field = AdManPage.class.getDeclaredField("adManView");
            field.setAccessible(true);
            return (AdManView) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page's side of the bridge. */
    public static MZWebview.Bridge page(WebView webView) {
        // Returns the object the view registered under the JavaScript name manjs. Calling its
        // methods acts as the page would.
        return (MZWebview.Bridge) shadowOf(webView).getJavascriptInterface("manjs");
    }

    @Override
    public void onAdSuccessCode(Object o, String id, String type, String status, String json) {
        // Only success records the json. The fail and event strings stop at status, so waitForCall
        // must match these exact formats.
        calls.add("success " + id + " " + type + " " + status + " " + json);
    }

    @Override
    public void onAdFailCode(Object o, String id, String type, String status, String json) {
        calls.add("fail " + id + " " + type + " " + status);
    }

    @Override
    public void onAdErrorCode(Object o, String id, String type, String status, String failingUrl) {
        // The status slot here holds whatever the view reports. AdManViewTest expects the WebView
        // error code, such as -2.
        calls.add("error " + id + " " + type + " " + status + " " + failingUrl);
    }

    @Override
    public void onAdEvent(Object o, String id, String type, String status, String json) {
        calls.add("event " + id + " " + type + " " + status);
    }

    @Override
    public void onPermissionSetting(Object o, String id) {
        calls.add("permission " + id);
    }
}
