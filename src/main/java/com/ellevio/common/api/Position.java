/*
 * Tracks the device location. request checks permissions, seeds location from each enabled
 * provider's last known reading and subscribes to updates, onLocationChanged keeps a reading only
 * if it is not older than the one held, and stopUsingGPS unsubscribes. location is static, so it
 * is shared by every instance, read by ApiManager, and kept after stopUsingGPS.
 */
package com.ellevio.common.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ellevio.common.MzLog;

/**
 * Locates the device for the request parameters. The newest location is kept in the static
 * location, which ApiManager reads.
 */
public class Position implements LocationListener {

    /**
     * Updates are asked for at most every 60 000 ms and only after 100 m of movement.
     */
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 100;

    public static Location location = null;

    /**
     * Stays null when request returns early for lack of permission, so stopUsingGPS then does
     * nothing.
     */
    private LocationManager locationManager = null;

    public interface LocationChange {
        void onPermissionSetting();
    }

    /**
     * Without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION this only calls onPermissionSetting.
     * Otherwise it keeps the newest last known location of the enabled providers and listens for
     * updates on the main looper until stopUsingGPS().
     */
    public void request(Context context, LocationChange locationChange) {

        // Either permission is enough; the early return happens only when both are denied.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            MzLog.d("Position : no location permission");
            locationChange.onPermissionSetting();
            return;
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            // getLastKnownLocation may give null, which onLocationChanged ignores.
            onLocationChanged(locationManager.getLastKnownLocation(provider));
            // Updates are delivered on the main looper whichever thread called request.
            locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
        }
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Equal times replace the held reading; for example, readings timed 1000 then 900 keep the
        // one at 1000.
        if (newLocation != null && (location == null || newLocation.getTime() >= location.getTime())) {
            MzLog.d("Position : " + newLocation);
            location = newLocation;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
