/*
 * Robolectric tests of the main screen, plus helpers the other test classes reuse: start, tapMenu,
 * face (a flat-phone compass reading) and fix (a GPS location). The tests cover compass and find
 * modes, the stored switch and theme preferences, the calibration dialog, the location permission
 * request and the menu's screen changes. MainActivity's static endLocation and sharedPreferences
 * carry state between activities within a test.
 */
package com.meldara.bringmeback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void forgetPlace() {
        // endLocation is static, so without this reset a place set in one test would still be the
        // target in the next.
        MainActivity.endLocation = new Location("");
    }

    static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before setup(), which runs the activity's lifecycle through
        // onResume. They therefore exist from the activity's first lifecycle call, and face() can
        // later find them with getDefaultSensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tapMenu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Idling afterwards lets anything the item posted, such as a dialog, finish before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone lies flat; magnetic north is at heading degrees counterclockwise from its top. */
    static void face(MainActivity activity, double heading) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // A reading of 9.81 along z alone is gravity straight through the screen, so the phone
        // lies flat.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0, 0, 9.81f}).build());
        // The horizontal part has length 20 and the downward part 40. For heading 0 this is (0,
        // 20, -40), pointing to the phone's top; for heading 100.4 it is about (-19.67, -3.61,
        // -40).
        float[] north = {(float) (-20 * Math.sin(Math.toRadians(heading))), (float) (20 * Math.cos(Math.toRadians(heading))), -40};
        for (int i = 0; i < 10; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), north).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void compassModeShowsHeadingAndTurnsDisk() {
        MainActivity activity = start();
        // 100.4 is expected to show as the whole number 100 with the label E. The disk's expected
        // rotation, 259.6, is 360 minus 100.4, allowed 1 degree either way.
        face(activity, 100.4);
        assertEquals("100° E", text(activity, R.id.distanceTextView));
        assertEquals(259.6f, activity.findViewById(R.id.diskImageView).getRotation(), 1f);
        face(activity, 315.4);
        assertEquals("315° NW", text(activity, R.id.distanceTextView));
    }

    /** A GPS fix, a second after the one before (updates come at most once a second). */
    static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current wall time and elapsed realtime, so it is stamped as taken
        // now rather than at zero.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void findModeShowsDistanceAndTurnsDiskToPlace() {
        grantLocation();
        MainActivity activity = start();
        // The switch starts checked in compass mode, and one click turns it off into find mode.
        activity.findViewById(R.id.modeSwitch).performClick();
        MainActivity.endLocation.setLatitude(48);
        MainActivity.endLocation.setLongitude(11);

        // 0.0047 degrees of longitude at latitude 48 is about 0.0047 × 111320 m × cos 48°, roughly
        // 350 m west of the place, so a metre value from 340 to 359 is accepted.
        fix(48, 11 - 0.0047);
        assertTrue(text(activity, R.id.distanceTextView).matches("3[45]\\d m"));
        // 0.0206 degrees gives about 1534 m, which must show in kilometres as 1.52x or 1.53x.
        fix(48, 11 - 0.0206);
        assertTrue(text(activity, R.id.distanceTextView).matches("1\\.5[23]\\d km"));

        face(activity, 30.4);
        // The place lies due east of the fix, so the bearing shown must be about 90 degrees.
        assertTrue(text(activity, R.id.bearingToEndTextView).matches("Bearing To End: (89|90)\\..*"));
        float declination = new GeomagneticField(48, 11, 0, System.currentTimeMillis()).getDeclination();
        // 60 is the bearing of 90 less the heading of 30.4, shifted by the local magnetic
        // declination that GeomagneticField gives. It may be off by 2 degrees.
        assertEquals(60 - declination, activity.findViewById(R.id.diskImageView).getRotation(), 2);
    }

    @Test
    public void switchStateIsStoredAndReadBack() {
        MainActivity activity = start();
        assertTrue(((Switch) activity.findViewById(R.id.modeSwitch)).isChecked());
        activity.findViewById(R.id.modeSwitch).performClick();
        // The fallback of 1 means a missing key would fail here, so the click must have stored 0.
        assertEquals(0, MainActivity.sharedPreferences.getInt("switchState", 1));

        // A freshly started screen reads the stored 0 back and starts with the switch off.
        assertFalse(((Switch) start().findViewById(R.id.modeSwitch)).isChecked());
    }

    @Test
    public void darkModeIsStoredAndRecolours() {
        MainActivity activity = start();
        tapMenu(activity, R.id.darkItem);
        assertEquals(R.integer.DARK_MODE, MainActivity.sharedPreferences.getInt("uiState", 0));
        assertEquals(activity.getColor(R.color.md_black_1000),
                ((ColorDrawable) activity.findViewById(R.id.constraintLayout).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.md_amber_400),
                ((TextView) activity.findViewById(R.id.distanceTextView)).getCurrentTextColor());

        // A new screen reads the stored theme back, shown by the dark item being checked. Tapping
        // that item again switches to light mode, stores it and unchecks the item.
        MainActivity restarted = start();
        assertTrue(((Toolbar) restarted.findViewById(R.id.toolbar)).getMenu().findItem(R.id.darkItem).isChecked());
        tapMenu(restarted, R.id.darkItem);
        assertEquals(R.integer.LIGHT_MODE, MainActivity.sharedPreferences.getInt("uiState", 0));
        assertEquals(activity.getColor(R.color.md_white_1000),
                ((ColorDrawable) restarted.findViewById(R.id.constraintLayout).getBackground()).getColor());
        assertFalse(((Toolbar) restarted.findViewById(R.id.toolbar)).getMenu().findItem(R.id.darkItem).isChecked());
    }

    static TextView dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Calibrate Compass",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The message is read as the first child of the dialog's custom view container, not from
        // the standard message view.
        return (TextView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    @Test
    public void calibrateItemShowsVoluntaryDialog() {
        MainActivity activity = start();
        tapMenu(activity, R.id.calibrateItem);
        assertEquals(activity.getString(R.string.calibrate_instructions), dialogText().getText().toString());
        assertEquals(activity.getColor(R.color.md_black_1000), dialogText().getCurrentTextColor());
    }

    @Test
    public void lowAccuracyShowsCalibrationDialogInTheme() {
        MainActivity activity = start();
        tapMenu(activity, R.id.darkItem);
        Sensor magnetic = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        activity.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Low accuracy raises the dialog with the calibration-needed text, coloured amber because
        // dark mode was chosen above.
        activity.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.calibrate_needed), dialogText().getText().toString());
        assertEquals(activity.getColor(R.color.md_amber_400), dialogText().getCurrentTextColor());

        activity.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_UNRELIABLE);
        shadowOf(Looper.getMainLooper()).idle();
        // A further unreliable report while the dialog is up must not open a second one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        activity.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void asksForLocationAndStartsUpdatesOnceGranted() {
        MainActivity activity = start();
        // Starting without the permission makes the activity ask for fine location with request
        // code 1, and no location updates run yet.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        grantLocation();
        // The test grants the permission and then delivers the result by hand; after that, exactly
        // one GPS listener must be registered.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void menuOpensSavedPlacesAndAbout() {
        MainActivity activity = start();
        tapMenu(activity, R.id.chooseLocationItem);
        assertEquals(SelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapMenu(activity, R.id.aboutItem);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
