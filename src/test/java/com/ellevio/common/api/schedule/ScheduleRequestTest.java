/*
 * Checks what the schedule request stores from the ad server and how later requests use it.
 * requestAndStore starts the server stub with given init-info and package-list bodies, shows a
 * banner, and waits until both bodies are saved. One test shows ab_interval refusing a request
 * made inside the interval. The other shows package targeting sending the ad-group numbers of
 * installed packages only.
 */
package com.ellevio.common.api.schedule;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.ellevio.AdTestHost;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.AdPackageSharedManager;
import com.ellevio.man.data.AdData;
import com.ellevio.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRequestTest {

    /**
     * Section 300 lists groups 11 and 13 for the installed package and group 12 for a package
     * never installed. Section 301 lists only the missing package, so its adgroup comes out empty.
     */
    private static final String PKG_LIST = "{\"list\":["
            + "{\"section\":\"300\",\"adgroup_no\":\"11\",\"pkg\":\"com.example.installed\"},"
            + "{\"section\":\"300\",\"adgroup_no\":\"12\",\"pkg\":\"com.example.missing\"},"
            + "{\"section\":\"300\",\"adgroup_no\":\"13\",\"pkg\":\"com.example.installed\"},"
            + "{\"section\":\"301\",\"adgroup_no\":\"21\",\"pkg\":\"com.example.missing\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AdServerStub server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The first request stores what the server serves; the stored interval gates the next ones. */
    private AdTestHost requestAndStore(String initInfo, AdData adData) throws Exception {
        server = new AdServerStub(initInfo, PKG_LIST).start();
        AdTestHost host = new AdTestHost(true);
        AdTestHost.loadedWebView(host.banner(adData));
        AdTestHost.waitFor(() -> initInfo.equals(AdInitInfoSharedManager.getInitInfo(app))
                && PKG_LIST.equals(AdPackageSharedManager.getPkg(app, adData)));
        // The list is sorted because the two requests have no fixed order. The first banner makes
        // exactly these two calls, both carrying publisher 100 and media 200 from adData.
        assertEquals(Arrays.asList("/init_info.mezzo?publisher=100&media=200&os=3", "/pkg_ag_list.mezzo?publisher=100&media=200"),
                server.requests.stream().sorted().collect(Collectors.toList()));
        return host;
    }

    @Test
    public void initInfoSetsTheCallInterval() throws Exception {
        AdData adData = AdTestHost.adData("1", "300");
        AdTestHost host = requestAndStore("{\"ab_interval\":\"30\",\"pkg_target_use\":\"0\"}", adData);

        // AdManData stores one time per publisher, media and section key (100, 200, 300 gives
        // "100200300"). The tests treat that time as the point before which the next call is
        // refused.
        SharedPreferences nextCall = app.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
        AdTestHost.waitFor(() -> nextCall.contains("100200300"));
        // Moves the stored time just into the past, so the second banner is allowed despite the
        // entry the first one left.
        nextCall.edit().putLong("100200300", System.currentTimeMillis() - 1).commit();

        long before = System.currentTimeMillis();
        AdTestHost.loadedWebView(host.banner(adData));
        // With ab_interval 30, the new stored time must lie 30000 ms after the request: at least
        // before + 30000 and at most now + 30000.
        AdTestHost.waitFor(() -> nextCall.getLong("100200300", 0) >= before + 30000);
        assertTrue(nextCall.getLong("100200300", 0) <= System.currentTimeMillis() + 30000);

        host.banner(adData);
        // The third banner falls inside the 30 s window, so the listener gets fail with type
        // device_ad_interval and status 3000.
        host.waitForCall("fail space-300 device_ad_interval 3000");
    }

    @Test
    public void packageTargetingSendsTheInstalledPackagesGroups() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        AdData section301 = AdTestHost.adData("1", "301");
        // A group entry for section 301 is stored before the request. The later param for 301
        // still ends with an empty adgroup, so this entry is not what gets sent.
        AdPackageSharedManager.setGroupNo(app, section301, "301", "99", 0);

        AdTestHost host = requestAndStore("{\"ab_interval\":\"0\",\"pkg_target_use\":\"1\"}", AdTestHost.adData("1", "300"));
        WebView webView = AdTestHost.loadedWebView(host.banner(AdTestHost.adData("1", "300")));
        // Of section 300's groups, only 11 and 13 name the installed package, and they are joined
        // by a URL-encoded comma, %2C.
        assertTrue(AdTestHost.page(webView).getParam().endsWith("&adgroup=11%2C13"));
        // Waits until the last script evaluated in the WebView is refresh().
        AdTestHost.waitFor(() -> "refresh()".equals(shadowOf(webView).getLastEvaluatedJavascript()));

        String param = AdTestHost.page(AdTestHost.loadedWebView(host.banner(section301))).getParam();
        assertTrue(param, param.endsWith("&adgroup="));
    }
}
