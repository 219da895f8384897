/*
 * Lets the user save places and pick one saved place as the destination. Saved places live in the
 * map table of MainActivity.mapDB and are mirrored by three static lists (titles, row ids and
 * coordinates) that line up by index. updateListView rebuilds the lists from the table,
 * saveLocation adds to both the table and the lists, and onItemClick copies the chosen row into
 * MainActivity.endLocation. The current-location button turns the device's last known position
 * into a title before saving it. The light or dark look stored under uiState in
 * MainActivity.sharedPreferences decides the row layouts and colours.
 */
package com.meldara.bringmeback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectionActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, AdapterView.OnItemClickListener {


    private Button currentLocationBtn;
    private Button findOnMapBtn;
    private ListView listView;
    private ConstraintLayout selectionConstraintLayout;
    private MenuItem editItem;
    private MenuItem backItem;
    private Toolbar myChildToolbar;
    /**
     * Index i of locations, locationsId and latLngs describes the same saved row, so every add or
     * clear must touch all three lists.
     */
    static ArrayList<String> locations = new ArrayList<>();
    static ArrayList<Integer> locationsId = new ArrayList<>();
    static ArrayAdapter<String> adapter;
    /**
     * Static so that saveLocation can refresh it, and replaced each time the row layout changes.
     * Only the instance that is current at that moment gets notified.
     */
    static CustomArrayAdapter customAdapter;
    static List<LatLng> latLngs = new ArrayList<>();

    /**
     * Connected only between onStart and onStop; btnClicked checks isConnected before it reads a
     * location.
     */
    private GoogleApiClient selectionGoogleApiClient;

    @Override
    protected void onStart() {
        super.onStart();
        selectionGoogleApiClient.connect();
    }
    @Override
    protected void onStop() {
        super.onStop();
        selectionGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selection_menu, menu);

        // Kept so that the edit and back items can swap each other's visibility.
        editItem = menu.findItem(R.id.editItem);
        backItem = menu.findItem(R.id.backItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int mode = MainActivity.sharedPreferences.getInt("uiState", R.integer.LIGHT_MODE);

        switch (item.getItemId()){

            case R.id.home:
                onBackPressed();
                break;

            // Switches the rows to the edit layouts over the same locations list; in dark mode a
            // white one-pixel divider is also set.
            case R.id.editItem:

                editItem.setVisible(false);
                backItem.setVisible(true);
                if (mode == R.integer.DARK_MODE) {

                    customAdapter = new CustomArrayAdapter(this, locations, R.layout.custom_list_layout_edit_dark);
                    listView.setAdapter(customAdapter);
                    listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.md_white_1000)));
                    listView.setDividerHeight(1);

                }
                else {
                    customAdapter = new CustomArrayAdapter(this, locations, R.layout.custom_list_layout_edit);
                    listView.setAdapter(customAdapter);
                }
                break;

            case R.id.backItem:

                backItem.setVisible(false);
                editItem.setVisible(true);
                // changeUI puts back the normal row layouts and theme colours.
                changeUI();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void btnClicked(View view) {
        if(view.getId() == R.id.findOnMapBtn){
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            startActivity(intent);
        }
        else if(view.getId() == R.id.currentLocationBtn){

                // Without fine location permission the tap does nothing, and no permission request
                // is made here.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED ){

                    if(selectionGoogleApiClient.isConnected()) {
                        // The fused provider is tried first; the fallback order below is fused,
                        // then GPS, then network.
                        Location tempLocation = LocationServices.FusedLocationApi.getLastLocation(selectionGoogleApiClient);
                        // Fall back to GPS, then network, when the fused provider has no fix
                        if (tempLocation == null) {
                            tempLocation = MainActivity.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (tempLocation == null)
                                tempLocation = MainActivity.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        // If all three sources return null, nothing is saved and no message is
                        // shown.
                        if (tempLocation != null) {
                            String title = getLocationTitle(this, new LatLng(tempLocation.getLatitude(), tempLocation.getLongitude()));
                            saveLocation(title, new LatLng(tempLocation.getLatitude(), tempLocation.getLongitude()));
                            Toast.makeText(this, "Saved Location: " + title, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, "Could not get location! Make sure location services are on!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    /**
     * Builds a title from the first geocoder result. For example, sub-thoroughfare 12,
     * thoroughfare Main St and locality Springfield give "12 Main St, Springfield". Street parts
     * are used only when a locality exists, and a locality with no street gives ", Springfield". A
     * geocoder exception is printed and treated as no address.
     */
    public static String getLocationTitle(Context context, LatLng location){

        String title = "";
        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());

        // Fallback title format: 24-hour time, then year-month-day, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm yyyy-MM-dd", Locale.getDefault());
        try {

            List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);

            if (addresses != null && addresses.size() > 0) {

                if(addresses.get(0).getLocality() != null){

                    if(addresses.get(0).getThoroughfare() != null){

                        if(addresses.get(0).getSubThoroughfare() != null){
                            title += addresses.get(0).getSubThoroughfare() + " ";
                        }
                        title += addresses.get(0).getThoroughfare();
                    }
                    title += ", " + addresses.get(0).getLocality();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Use the current time as title when no address is available
        if(title.equals(""))
            title += sdf.format(new Date());

        return title;
    }

    /**
     * Appends the title and coordinates to the in-memory lists, then inserts the row with lat and
     * long bound as text. It reads back the highest id so locationsId stays aligned with the other
     * two lists. Expects customAdapter to be set, which onCreate does.
     */
    public static void saveLocation(String locationTitle, LatLng location){

        locations.add(locationTitle);
        latLngs.add(location);

        String sql = "INSERT INTO map (title, lat, long) VALUES (? , ? , ?)";
        SQLiteStatement statement = MainActivity.mapDB.compileStatement(sql);

        statement.bindString(1, locationTitle);
        statement.bindString(2, String.valueOf(location.latitude));
        statement.bindString(3, String.valueOf(location.longitude));

        statement.execute();
        statement.close();

        // The new row's id is taken to be the largest id in the table; if the query returns no
        // row, 0 is stored.
        String lastRowSql = "SELECT * FROM map ORDER BY id DESC LIMIT 1";
        Cursor c = MainActivity.mapDB.rawQuery(lastRowSql, null);
        int idIndex = 0;
        int returnedId = 0;

        idIndex = c.getColumnIndex("id");

        if(c.moveToFirst()){

            returnedId = c.getInt(idIndex);
        }

        c.close();

        Log.i("ID Value: ", Integer.toString(returnedId));
        locationsId.add(returnedId);

        customAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads all three lists from every row of map in query order, and an empty table leaves them
     * empty. No adapter is notified here.
     */
    public static void updateListView(){
        Cursor c = MainActivity.mapDB.rawQuery("SELECT * FROM map", null);

        int idIndex = c.getColumnIndex("id");
        int titleIndex = c.getColumnIndex("title");
        int latIndex = c.getColumnIndex("lat");
        int longIndex = c.getColumnIndex("long");

        // moveToFirst returns false only when the table has no rows.
        if(c.moveToFirst()) {

            locations.clear();
            latLngs.clear();
            locationsId.clear();
            do {
                locationsId.add(c.getInt(idIndex));

                locations.add(c.getString(titleIndex));

                latLngs.add(new LatLng(c.getDouble(latIndex), c.getDouble(longIndex)));

            } while (c.moveToNext());

        }
        else{
            locations.clear();
            latLngs.clear();
            locationsId.clear();
        }
        c.close();
    }

    /**
     * Applies the theme stored under uiState. Dark sets a black background, a white divider, a
     * grey toolbar and dark buttons. Light sets a white list background, a lighter toolbar and
     * light buttons. Any other stored value changes nothing, and each branch installs a new
     * customAdapter over locations.
     */
    private void changeUI(){

        int mode = MainActivity.sharedPreferences.getInt("uiState", R.integer.LIGHT_MODE);

        if(mode == R.integer.DARK_MODE){

            selectionConstraintLayout.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.md_black_1000)));
            customAdapter = new CustomArrayAdapter(this, locations, R.layout.custom_list_layout_dark);
            listView.setAdapter(customAdapter);
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.md_white_1000)));
            listView.setDividerHeight(1);
            myChildToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_500));
            findOnMapBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selection_buttons_dark));
            currentLocationBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selection_buttons_dark));
        }
        else if(mode == R.integer.LIGHT_MODE){

            listView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
            customAdapter = new CustomArrayAdapter(this, locations, R.layout.custom_list_layout);
            listView.setAdapter(customAdapter);
            myChildToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_200));
            findOnMapBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selection_buttons));
            currentLocationBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selection_buttons));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selection);

        myChildToolbar = (Toolbar) findViewById(R.id.childToolbar);
        setSupportActionBar(myChildToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currentLocationBtn = (Button)findViewById(R.id.currentLocationBtn);
        findOnMapBtn = (Button)findViewById(R.id.findOnMapBtn);
        listView = (ListView)findViewById(R.id.listView);
        // Gives customAdapter an initial value so it is not null before changeUI runs; changeUI
        // normally replaces it in both theme modes.
        customAdapter = new CustomArrayAdapter(this, locations, R.layout.custom_list_layout_edit);
        listView.setAdapter(customAdapter);
        selectionConstraintLayout = (ConstraintLayout)findViewById(R.id.selectionConstraintLayout);


        // Only connection callbacks are registered, and onConnected does nothing, so the client is
        // just polled through isConnected.
        selectionGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();


        // The theme is applied first and the lists are filled afterwards. The adapter is given the
        // same locations object that updateListView refills.
        changeUI();
        updateListView();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Snackbar.make(findViewById(android.R.id.content), "Loaded: " + locations.get(position),
                Snackbar.LENGTH_LONG).show();

        try {
            String sql = "SELECT * FROM map WHERE id = ?";
            Cursor c = MainActivity.mapDB.rawQuery(sql, new String[] {Integer.toString(locationsId.get(position))});

            int latIndex = c.getColumnIndex("lat");
            int longIndex = c.getColumnIndex("long");

            if(c != null){

                c.moveToFirst();

                MainActivity.endLocation.setLatitude(c.getDouble(latIndex));
                MainActivity.endLocation.setLongitude(c.getDouble(longIndex));

                Log.i("End", Double.toString(MainActivity.endLocation.getLatitude()) + " " +
                        Double.toString(MainActivity.endLocation.getLongitude()));

            }
            c.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // switchState is set to 0 on every tap, even when the lookup failed.
        MainActivity.sharedPreferences.edit().putInt("switchState", 0).apply();
    }

}
