/*
 * Drives a compass screen that either shows the device heading with a degree-and-direction readout
 * (compass mode) or turns a disk toward a stored destination and shows the distance to it (find
 * mode). Accelerometer and magnetometer readings arrive in onSensorChanged, which builds an
 * azimuth, corrects it by magnetic declination once a location fix exists, smooths it over ten
 * samples and calls updateCompass only when it moves past a tolerance. Fused location updates
 * start after the Google API client connects in onStart, or after the fine-location permission is
 * granted, and each fix in find mode refreshes the distance text and declination. Theme and switch
 * choices persist in shared preferences, while the destination, preferences and "Map" database are
 * static so other classes can reach them.
 */
package com.meldara.bringmeback;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity implements LocationListener, SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, CompoundButton.OnCheckedChangeListener {

    protected static SharedPreferences sharedPreferences;
    static LocationManager locationManager;
    /**
     * Starts at latitude and longitude 0, which onLocationChanged treats as no destination chosen
     * yet.
     */
    static Location endLocation = new Location("");
    static SQLiteDatabase mapDB;
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float rotation[] = new float[9];
    private float orientation[] = new float[3];
    /**
     * Ring of the last ten heading samples, newest at index 0; -1 in slot 0 marks the buffer as
     * not yet filled.
     */
    private double smoothed[] = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    /**
     * Same ten-sample buffer as smoothed, but for the bearing from the current fix to the
     * destination.
     */
    private double smoothedBearingToEnd[] = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    private double bearing = 0;
    private TextView bearingToEndText, bearingText, distanceText;
    private ImageView diskImage;
    private Sensor sensorGravity, sensorMagnetic;
    private SensorManager mSensorManager;
    private Location mCurrentLocation;
    private Switch compassModeSwitch;
    private Menu myMenu;
    private Toolbar myToolbar;
    private DialogFragment calibrateDialog;
    private GeomagneticField geomagneticField;
    private MenuItem themeItem;

    private ConstraintLayout constraintLayout;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    private double previousBearing = -1;
    private double previousBearingToEnd = -1;
    /**
     * Degrees the smoothed heading must move before the disk is redrawn, so sensor jitter below
     * 1.5 degrees is ignored.
     */
    private final double TOLERANCE = 1.5;
    /**
     * Zero duration makes each disk rotation take effect at once rather than animating.
     */
    private final int ANIMATION_TIME = 0;
    int uiState = R.integer.LIGHT_MODE;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // changeUI is called from here rather than from onCreate because it writes to themeItem,
        // which exists only after the menu is inflated.
        getMenuInflater().inflate(R.menu.main_menu,menu);
        themeItem = menu.findItem(R.id.darkItem);


        if(sharedPreferences.getInt("uiState",R.integer.LIGHT_MODE) == R.integer.DARK_MODE){
            themeItem.setChecked(true);
        }

        changeUI();
        return super.onCreateOptionsMenu(menu);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for unknown ids so the framework can hand the item on; every handled item
        // returns true.
        super.onOptionsItemSelected(item);

        Intent intent;

        switch(item.getItemId()){
            case R.id.chooseLocationItem :
                intent = new Intent(getApplicationContext(), SelectionActivity.class);
                startActivity(intent);
                break;
            case R.id.calibrateItem :
                // This local dialog hides the field of the same name, so onAccuracyChanged never
                // sees or dismisses the one opened here.
                DialogFragment calibrateDialog = new VoluntaryCalibrateDialogFragment();
                calibrateDialog.show(getFragmentManager(),"voluntary calibrate");
                break;
            case R.id.darkItem:
                // The check mark still shows the old state here; changeUI then sets it to match
                // the newly stored mode.
                if(!item.isChecked()){
                    sharedPreferences.edit().putInt("uiState", R.integer.DARK_MODE).apply();
                    changeUI();
                }else{
                    sharedPreferences.edit().putInt("uiState", R.integer.LIGHT_MODE).apply();
                    item.setChecked(false);
                    changeUI();
                }

                break;
            case R.id.aboutItem:
                Intent aboutIntent = new Intent(getApplicationContext(),AboutActivity.class);
                startActivity(aboutIntent);
                break;
            default:
                return false;
        }
        return true;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is ACCESS_FINE_LOCATION because it is listed
        // first in startLocationUpdates; requestCode is not inspected.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED){
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            }
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Disconnecting and unregistering here pairs with the connect and register calls in
        // onStart, so sensors and location stop while the screen is hidden.
        mGoogleApiClient.disconnect();
        mSensorManager.unregisterListener(this,sensorGravity);
        mSensorManager.unregisterListener(this,sensorMagnetic);
    }

    @Override
    protected void onStart(){
        super.onStart();
        mGoogleApiClient.connect();
        mSensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, sensorMagnetic, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Reads the stored mode and restyles the disk, background, toolbar, distance text, switch and
     * menu check mark; any value other than the two known modes leaves the UI as it is.
     */
    private void changeUI() {
        int mode = sharedPreferences.getInt("uiState", R.integer.LIGHT_MODE);




        // Resources.getColor with a theme argument exists only from API 23, so older devices take
        // the ContextCompat branch, which applies the same colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(mode == R.integer.DARK_MODE){
                diskImage.setImageResource(R.drawable.compassdark);
                constraintLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000,null));
                myToolbar.setBackgroundColor(getResources().getColor(R.color.md_grey_500,null));
                distanceText.setTextColor(getResources().getColor(R.color.md_amber_400,null));
                themeItem.setChecked(true);
                compassModeSwitch.setTextColor(getResources().getColor(R.color.md_amber_400, null));
            } else if(mode == R.integer.LIGHT_MODE){
                diskImage.setImageResource(R.drawable.compass);
                constraintLayout.setBackgroundColor(Color.WHITE); // white
                myToolbar.setBackgroundColor(getResources().getColor(R.color.md_grey_200,null)); // grey 200
                distanceText.setTextColor(getResources().getColor(R.color.colorPrimary,null));
                distanceText.setTextColor(getResources().getColor(R.color.colorPrimary,null));
                compassModeSwitch.setTextColor(getResources().getColor(R.color.md_black_1000, null));
                themeItem.setChecked(false);
            }
        }else{
            if(mode == R.integer.DARK_MODE){
                diskImage.setImageResource(R.drawable.compassdark);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.md_black_1000));
                myToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.md_grey_500));
                distanceText.setTextColor(ContextCompat.getColor(this,R.color.md_amber_400));
                themeItem.setChecked(true);
                compassModeSwitch.setTextColor(ContextCompat.getColor(this, R.color.md_amber_400));
            } else if(mode == R.integer.LIGHT_MODE){
                diskImage.setImageResource(R.drawable.compass);
                constraintLayout.setBackgroundColor(Color.WHITE); // white
                myToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.md_grey_200));
                distanceText.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
                distanceText.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
                compassModeSwitch.setTextColor(ContextCompat.getColor(this,R.color.md_black_1000));
                themeItem.setChecked(false);

            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);

        // Must be assigned before onCreateOptionsMenu runs, since that method and changeUI read it
        // without a null check.
        sharedPreferences = this.getSharedPreferences("com.meldara.bringmeback",MODE_PRIVATE);

        diskImage = (ImageView) findViewById(R.id.diskImageView);
        distanceText = (TextView) findViewById(R.id.distanceTextView);
        distanceText.setText(getResources().getText(R.string.compass_mode)); // compass mode
        bearingText = (TextView) findViewById(R.id.bearingTextView);
        bearingToEndText = (TextView) findViewById(R.id.bearingToEndTextView);

        compassModeSwitch = (Switch) findViewById(R.id.modeSwitch);
        // The listener is attached before the stored state is restored, so a restored change also
        // goes through onCheckedChanged and writes the same value back.
        compassModeSwitch.setOnCheckedChangeListener(this);
        // change switch state depending on persisted UI data(switchState: 0 = findMe, 1 = compassMode)
        if(sharedPreferences.getInt("switchState",1) == 1){
            compassModeSwitch.setChecked(true);
        }else{
            compassModeSwitch.setChecked(false);
        }

        /** Defining Location Manager object */
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // The handle is static and survives recreation of the activity, so any earlier connection
        // is closed before a new one is opened.
        if(mapDB != null) mapDB.close();
        mapDB= this.openOrCreateDatabase("Map", MODE_PRIVATE, null);
        mapDB.execSQL("CREATE TABLE IF NOT EXISTS map (id INTEGER PRIMARY KEY, title VARCHAR, lat REAL, long REAL)");


        // Called only after the map table is guaranteed to exist.
        SelectionActivity.updateListView();

        buildGoogleApiClient();

        createLocationRequest();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


    }

    protected void startLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION )
                != PackageManager.PERMISSION_GRANTED){
            // Request code 1 comes back to onRequestPermissionsResult, which starts updates if the
            // user grants fine location.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.INTERNET},1);
        }
        else if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION )
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
    }
}

    @Override
    public void onLocationChanged(Location location){
        // if we are in compass mode and they move, don't update because location is useless in compass mode
        if(!(endLocation.getLatitude() == 0) && !(endLocation.getLongitude() == 0)) {
            if (!compassModeSwitch.isChecked()) {
                mCurrentLocation = location;
                // The declination from this field is added to each heading in onSensorChanged to
                // turn magnetic north into true north.
                geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                        (float) location.getAltitude(), location.getTime());
                updateInterface();

            }
        }

    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    { }

    public void onProviderEnabled(String provider)
    { }

    public void onProviderDisabled(String provider)
    { }

    public void updateInterface(){

        if(mCurrentLocation!=null && endLocation!=null) {
            // Rounded to whole metres; above 1000 the value is shown in kilometres with up to
            // three decimals, e.g. 1534 m gives "1.534 km" and 2000 m gives "2 km", while exactly
            // 1000 stays "1000 m".
            double distance = Math.round(mCurrentLocation.distanceTo(endLocation));

            if (distance > 1000) {
                distance = distance/1000;
                DecimalFormat df = new DecimalFormat("#.###");
                distanceText.setText(df.format(distance) + " km");
            } else
                distanceText.setText(Integer.toString((int) distance) + " m");
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for a fix every second at high accuracy, accepting fixes as often as every half
        // second.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        startLocationUpdates();

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting triggers onConnected again, which restarts location updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                "Error NO Connection", Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.BLUE);
        snackbar.show();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Points at the gravity or geomagnetic field array, so the copy below overwrites the
        // stored reading for that sensor; any other sensor type lands in a throwaway array.
        float data[] = new float[3];

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            data = gravity;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            data = geomagnetic;

        for (int i = 0; i < 3; i++)
            data[i] = event.values[i];

        // Both latest readings are combined; orientation[0] is the azimuth in radians from -pi to
        // pi.
        SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotation, orientation);

        // current bearing in degrees
       bearing = orientation[0];
       bearing = Math.toDegrees(bearing);

        if(geomagneticField != null) {
            bearing = bearing + geomagneticField.getDeclination();
        }
        if(bearing<0){
            bearing+=360;
        }

        // smooth bearing
        if(smoothed[0]==-1){
            for(int s=smoothed.length-1;s>=0;s--){
                smoothed[s] = bearing;
            }
            previousBearing=bearing;
        }

        // reset the smoothing buffer when crossing the 0/360 line
        if(bearing > (previousBearing+300) || bearing <(previousBearing-300)){
            for(int s=smoothed.length-1;s>=0;s--){
                smoothed[s] = bearing;
            }
        }else{
            // Shifts every sample one slot older, dropping the oldest, then stores the new one at
            // index 0.
            for(int s=smoothed.length-1;s>=0;s--){
                if(s==0){
                    smoothed[0]=bearing;
                }else{
                    smoothed[s]=smoothed[s-1];
                }
            }

            double average=0;
            int num=0;
            for(int s=0;s<smoothed.length;s++){
                average+=smoothed[s];
                num++;
            }
            bearing=average/num;
        }

        // update only when the change exceeds the tolerance
        if(bearing > (previousBearing + TOLERANCE) || bearing < (previousBearing - TOLERANCE)) {
            previousBearing = bearing;
            updateCompass();
        }
    }

    protected void updateCompass(){
        // 700 is outside 0 to 360 and marks that no destination bearing was computed, which stops
        // it from being used in the rotation below.
        double bearingToEnd = 700;

        if(!compassModeSwitch.isChecked()) {
            if (endLocation != null && mCurrentLocation != null) {
                // With fine location granted, the latest fused fix replaces the stored one before
                // the bearing is taken.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                bearingToEnd = mCurrentLocation.bearingTo(endLocation);

                // normalize that number to 0-360 degrees
                if (bearingToEnd < 0) {
                    bearingToEnd += 360;
                }

                // Shows the raw bearing; the smoothed value computed below is the one used for the
                // disk rotation.
                bearingToEndText.setText("Bearing To End: " + bearingToEnd);
            }


            // smooth bearing to end
            if(smoothedBearingToEnd[0]==-1){
                for(int s=0;s<smoothedBearingToEnd.length;s++){
                    smoothedBearingToEnd[s] = bearingToEnd;
                }
                previousBearingToEnd=bearingToEnd;
            }

            // reset the smoothing buffer when crossing the 0/360 line
            if(bearingToEnd > (previousBearingToEnd+300) || bearingToEnd <(previousBearingToEnd-300)){
                for(int s=smoothedBearingToEnd.length-1;s>=0;s--){
                    smoothedBearingToEnd[s] = bearingToEnd;
                }
            }else{
                for(int s=smoothedBearingToEnd.length-1;s>=0;s--){
                    if(s==0){
                        smoothedBearingToEnd[0]=bearingToEnd;
                    }else{
                        smoothedBearingToEnd[s]=smoothedBearingToEnd[s-1];
                    }
                }

                double average=0;
                int num=0;
                for(int s=0;s<smoothedBearingToEnd.length;s++){
                    average+=smoothedBearingToEnd[s];
                    num++;
                }
                bearingToEnd=average/num;
            }
            if(bearingToEnd > (previousBearingToEnd + TOLERANCE) || bearingToEnd < (previousBearingToEnd - TOLERANCE)) {
                previousBearingToEnd = bearingToEnd;
            }

        }else{ // compass mode
            String bearingString = getBearingString((int) bearing);
            distanceText.setText(Integer.toString((int) bearing) + getResources().getString(R.string.degree_symbol) + " " + bearingString);
        }
        // This local int hides the rotation matrix field within this method.
        int rotation = (int) (360 - bearing);
        if(bearingToEnd!=700){
            // add bearingToEnd, therefore the differential between your looking angle and the point you're looking for
            rotation = rotation - (360-(int)bearingToEnd);

        }
        diskImage.animate().rotation(rotation).setDuration(ANIMATION_TIME).start();

        bearingText.setText("Rot: "+rotation+" bearing: "+bearing);
    }

    /**
     * Maps whole degrees to eight points: N covers 0 to 26 and 335 to 359, NE 27 to 71, E 72 to
     * 116, and so on, e.g. 100 gives "E"; values outside 0 to 359 return a single space.
     */
    private String getBearingString(int number){
        if(number >= 0 && number <= 26 || (number < 360 && number > 334)){ return "N"; }
        if(number > 26 && number <= 71){ return "NE"; }
        if(number > 71 && number <= 116){ return "E"; }
        if(number > 116 && number <= 161){ return "SE"; }
        if(number > 161 && number <= 206){ return "S"; }
        if(number > 206 && number <= 251){ return "SW"; }
        if(number > 251 && number <= 296){ return "W"; }
        if(number > 296 && number <= 334){ return "NW"; }

        return " ";
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.i("accuracy", Integer.toString(accuracy));
        // Unreliable or low accuracy asks the user to calibrate.
        if(accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            if(calibrateDialog == null || !calibrateDialog.isAdded()) {
                calibrateDialog = new CalibrateDialogFragment();
                calibrateDialog.show(getFragmentManager(), "calibrate");
            }
        } else if(calibrateDialog != null && calibrateDialog.isAdded()){
            calibrateDialog.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 1 means compass mode and 0 means find mode, matching the value onCreate reads back.
        if(isChecked){
            sharedPreferences.edit().putInt("switchState", 1).apply();

        }else{
            sharedPreferences.edit().putInt("switchState", 0).apply();

            // With no fix and no destination, find mode has nothing to show, so the user is
            // prompted to pick a location.
            if(mCurrentLocation == null && endLocation.getLatitude() == 0 && endLocation.getLongitude() == 0) {
                distanceText.setText("Choose A Location");
            }

        }

    }
}
