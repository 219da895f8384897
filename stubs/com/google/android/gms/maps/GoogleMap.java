// Stand-in for the Google Maps map (see SupportMapFragment): the whole world laid flat in its
// view, longitude across and latitude down.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private OnMapLongClickListener longClickListener;

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    void longPress(float x, float y, int width, int height) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(new LatLng(90 - 180.0 * y / height, -180 + 360.0 * x / width));
        }
    }
}
