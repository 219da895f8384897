/*
 * Lets the user save points by long-pressing a map. onCreate sets up the toolbar and asks the map
 * fragment for its map asynchronously, and onMapReady then registers this activity as the
 * long-press listener. Each long press hands the point to SelectionActivity's static helpers to be
 * titled and saved, then confirms it with a toast.
 */
package com.meldara.bringmeback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the map; a long press on it saves the pressed point as a place, titled like the current
 * location on the saved-places screen.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        setSupportActionBar((Toolbar) findViewById(R.id.mapsToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs only once the map is ready, so long presses are not handled before then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapLongClickListener(this);
    }

    @Override
    public void onMapLongClick(LatLng point) {
        String title = SelectionActivity.getLocationTitle(this, point);
        SelectionActivity.saveLocation(title, point);
        Toast.makeText(this, "Saved Location: " + title, Toast.LENGTH_LONG).show();
    }
}
