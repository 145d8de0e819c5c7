/*
 * Finds the freshest cached device location and turns it into latitude and longitude.
 * getCurrentLocationCoordinates goes through getCurrentLocation, so both return null in the same
 * cases.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tellatec.WebexpensesUI3.rewrite.models.GeographicCoord;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

public class LocationUtil {

    /**
     * The newest last known location of the enabled providers. Null when there is none, or when
     * the location permission is missing; it is then requested with code 22.
     */
    public static Location getCurrentLocation(Activity activity, Context context) {
        if (!PermissionsUtil.canAccessLocation(activity, context)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService may give no location service; the method then reports no location
        // instead of failing.
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers; their cached fixes are compared by
        // timestamp, so a fix taken at 2000 ms beats one at 1500 ms whichever provider gave it.
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                ErrorLogger.log(e, "Location util get last known location error");
            }
        }
        return best;
    }

    public static GeographicCoord getCurrentLocationCoordinates(Activity activity, Context context) {
        Location location = getCurrentLocation(activity, context);
        return location == null ? null : new GeographicCoord(location.getLatitude(), location.getLongitude());
    }
}
