// Stand-in for Google Play services' fused location provider: it hands on to Android's own
// LocationManager, through the client's context (see GoogleApiClient).
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /** The newer of the GPS and network providers' last known fixes, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = client.getLocationManager();
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) return network;
        if (network == null) return gps;
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    /** GPS fixes at the request's interval, passed to the listener on the main looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener forward = listener::onLocationChanged;
        client.addUpdates(forward);
        client.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getInterval(), 0, forward, Looper.getMainLooper());
    }
}
