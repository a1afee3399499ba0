/*
 * Turns an AdData into the URL-encoded query string the ad page reads through the bridge. banner
 * appends fixed fields in a set order, then the ad group only while
 * ScheduleRequestPackage.Data.PKG_TARGET_USE is true, then coordinates from Position's static
 * location. add encodes each value and puts "&" before every pair except the first.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.location.Location;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.man.AdConfig;
import com.ellevio.man.data.AdData;

/**
 * Builds the request parameters that the ad page sends to the ad server.
 */
public class ApiManager {

    private Context context;
    private AdData adData;

    public ApiManager(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * type is AdConfig.API_BASE or AdConfig.API_SSP. The ad group is added only while package
     * targeting is on, and lat and lng only when isLocation is "1" and Position holds a location.
     */
    public String banner(String adid, String type) {

        String format = MzConfig.RESPONSE_FORMAT;
        // Only the SSP type combined with the movie api mode gets the SSP movie format; a base
        // request in movie mode keeps RESPONSE_FORMAT.
        if (AdConfig.API_SSP.equals(type) && AdConfig.API_MOVIE.equals(adData.getApiMode())) {
            format = MzConfig.RESPONSE_SSP_MOVIE_FORMAT;
        }

        StringBuilder param = new StringBuilder();
        add(param, "publisher", adData.getPublisher());
        add(param, "media", adData.getMedia());
        add(param, "section", adData.getSection());
        add(param, "api", adData.getApiMode());
        // w and h are AdData's dp values as stored, for example w=320 and h=50, not pixels.
        add(param, "w", String.valueOf(adData.getAdAreaWidth()));
        add(param, "h", String.valueOf(adData.getAdAreaHeight()));
        add(param, "os", MzConfig.OS_CODE);
        add(param, "version", AdConfig.SDK_VERSION);
        add(param, "format", format);
        add(param, "type", type);
        add(param, "adid", adid);
        add(param, "key", MZUtils.getUUIDKey());

        if (ScheduleRequestPackage.Data.PKG_TARGET_USE) {
            add(param, "adgroup", AdPackageSharedManager.getAdgroup(context, adData));
        }

        // Read once into a local so the null check and both coordinate reads use the same Location
        // even if Position replaces it meanwhile.
        Location location = Position.location;
        if (AdConfig.USED.equals(adData.isLocation()) && location != null) {
            add(param, "lat", String.valueOf(location.getLatitude()));
            add(param, "lng", String.valueOf(location.getLongitude()));
        }

        return param.toString();
    }

    private static void add(StringBuilder param, String name, String value) {
        // For example, the first call writes "publisher=100" and the second appends "&media=200".
        if (param.length() > 0) param.append("&");
        param.append(name).append("=").append(MZUtils.getEncode(value));
    }
}
