/*
 * Robolectric tests of the saved-places screen and of the map screen's long press. open() fills
 * the map table through MainActivity's static mapDB and reaches the screen from the main screen's
 * menu. rowTitles and tableTitles read the list and the table so each test can check that they
 * agree. Geocoder shadows, chosen per test with @Config, decide whether a saved current location
 * is titled by street address or by time.
 */
package com.meldara.bringmeback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {

    /** A Geocoder that finds a street address everywhere. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation. With house number 12,
         * street Main St and town Springfield, the expected title is 12 Main St, Springfield.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setSubThoroughfare("12");
            address.setThoroughfare("Main St");
            address.setLocality("Springfield");
            return Collections.singletonList(address);
        }
    }

    /** A Geocoder without a network connection. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // The thrown IOException is how a failed lookup reports itself; the test using this
            // shadow expects the save to go ahead with a time title.
            throw new IOException("No network connection");
        }
    }

    private MainActivity main;
    private ActivityController<SelectionActivity> controller;
    private SelectionActivity selection;

    @After
    public void forgetPlace() {
        // endLocation is static on MainActivity and the row-tap test changes it, so it is reset
        // after each test.
        MainActivity.endLocation = new Location("");
    }

    /** Two places in the table, then the saved-places screen opened from the main screen's menu. */
    private void open() {
        main = MainActivityTest.start();
        // Placeholders keep the values out of the SQL text. The tests rely on the table starting
        // empty, so these rows get ids 1 and 2 and the next save gets id 3.
        MainActivity.mapDB.execSQL("INSERT INTO map (title, lat, long) VALUES (?, ?, ?)", new Object[] {"Home", 48.1, 11.5});
        MainActivity.mapDB.execSQL("INSERT INTO map (title, lat, long) VALUES (?, ?, ?)", new Object[] {"Car", 48.2, 11.6});
        MainActivityTest.tapMenu(main, R.id.chooseLocationItem);
        // Building the activity from the intent the menu tap started gives it whatever extras
        // MainActivity put there.
        controller = Robolectric.buildActivity(SelectionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        selection = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return selection.findViewById(R.id.listView);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row from its current data rather than
        // reuse one on screen.
        return list().getAdapter().getView(position, null, list());
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.list_item_string)).getText().toString());
        }
        return titles;
    }

    private static List<String> tableTitles() {
        List<String> titles = new ArrayList<>();
        // Ordering by id gives insertion order, the order the list is expected to show;
        // try-with-resources closes the cursor.
        try (Cursor c = MainActivity.mapDB.rawQuery("SELECT title FROM map ORDER BY id", null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    private void tapMenu(int id) {
        ((Toolbar) selection.findViewById(R.id.childToolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void saveCurrentLocation() {
        // The permission is granted before the screen opens, and a last-known GPS fix at 40, -74
        // is set for the button to use.
        MainActivityTest.grantLocation();
        open();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40);
        fix.setLongitude(-74);
        shadowOf((LocationManager) selection.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        selection.findViewById(R.id.currentLocationBtn).performClick();
        idle();
    }

    @Test
    public void listsSavedPlacesInTheTheme() {
        open();
        assertEquals(List.of("Home", "Car"), rowTitles());
        assertEquals(selection.getColor(R.color.md_black_1000),
                ((TextView) row(0).findViewById(R.id.list_item_string)).getCurrentTextColor());

        MainActivityTest.tapMenu(main, R.id.darkItem);
        open();
        assertEquals(selection.getColor(R.color.md_white_1000),
                ((TextView) row(0).findViewById(R.id.list_item_string)).getCurrentTextColor());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void currentLocationIsSavedUnderItsAddress() {
        saveCurrentLocation();
        // The toast and the new third row both use the title built from the shadow's address, and
        // the row keeps the fix's coordinates.
        assertEquals("Saved Location: 12 Main St, Springfield", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Home", "Car", "12 Main St, Springfield"), tableTitles());
        assertEquals(tableTitles(), rowTitles());
        try (Cursor c = MainActivity.mapDB.rawQuery("SELECT lat, long FROM map WHERE id = 3", null)) {
            c.moveToFirst();
            assertEquals(40, c.getDouble(0), 1e-9);
            assertEquals(-74, c.getDouble(1), 1e-9);
        }
    }

    @Test
    public void currentLocationWithoutAddressIsTitledByTime() {
        saveCurrentLocation();
        // With no address found, the title takes a time-then-date form: a two-digit hour and
        // minute, then a four-digit year, month and day.
        assertTrue(tableTitles().get(2).matches("\\d\\d:\\d\\d \\d{4}-\\d\\d-\\d\\d"));
        assertEquals(tableTitles(), rowTitles());
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void currentLocationOfflineIsTitledByTime() {
        saveCurrentLocation();
        assertTrue(tableTitles().get(2).matches("\\d\\d:\\d\\d \\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void currentLocationWithoutConnectionSavesNothing() {
        MainActivityTest.grantLocation();
        open();
        // The screen is paused and stopped before the click; the test expects an error toast and
        // no new row.
        controller.pause().stop();
        selection.findViewById(R.id.currentLocationBtn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not get location!"));
        assertEquals(List.of("Home", "Car"), tableTitles());
    }

    @Test
    public void tappingARowMakesItThePlaceToFind() {
        open();
        // Position 1 is Car at 48.2, 11.6. The tap must make it MainActivity's endLocation,
        // announce it in a snackbar, and store switchState 0, the value the main screen's switch
        // stores when turned off.
        list().performItemClick(row(1), 1, 0);
        idle();
        assertEquals(48.2, MainActivity.endLocation.getLatitude(), 1e-9);
        assertEquals(11.6, MainActivity.endLocation.getLongitude(), 1e-9);
        assertEquals("Loaded: Car",
                ((TextView) selection.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(0, MainActivity.sharedPreferences.getInt("switchState", 1));
    }

    @Test
    public void editAndBackSwapTheRows() {
        open();
        tapMenu(R.id.editItem);
        // In edit mode each row gets a delete button, and the toolbar swaps the edit item for the
        // back item.
        assertNotNull(row(0).findViewById(R.id.deleteBtn));
        Toolbar toolbar = selection.findViewById(R.id.childToolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.backItem).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.editItem).isVisible());

        tapMenu(R.id.backItem);
        assertNull(row(0).findViewById(R.id.deleteBtn));
        assertTrue(toolbar.getMenu().findItem(R.id.editItem).isVisible());
    }

    @Test
    public void deleteRemovesThePlace() {
        open();
        tapMenu(R.id.editItem);
        row(0).findViewById(R.id.deleteBtn).performClick();
        assertEquals("Location Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Car"), tableTitles());
        assertEquals(List.of("Car"), rowTitles());
    }

    @Test
    public void editRenamesThePlace() {
        open();
        tapMenu(R.id.editItem);
        row(1).findViewById(R.id.editBtn).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Office");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Home", "Office"), tableTitles());
        assertEquals(List.of("Home", "Office"), rowTitles());
    }

    /** Robolectric's system side does not carry out up navigation, so the target is read. */
    private static void assertUpLeadsToMainScreen(Activity activity, int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        boolean upShown = false;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation up button is the ImageButton looked for here. performClick returns
            // true only when a click listener handled the click, so upShown shows the arrow
            // responds. If several ImageButtons were present, the last one would decide.
            if (toolbar.getChildAt(i) instanceof ImageButton) upShown = toolbar.getChildAt(i).performClick();
        }
        assertTrue(upShown);
        // NavUtils reads the parent activity from the given activity's manifest entry, and both
        // screens must name the main screen.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void upArrowLeadsBackToMainScreen() {
        open();
        assertUpLeadsToMainScreen(selection, R.id.childToolbar);
        MainActivityTest.tapMenu(main, R.id.aboutItem);
        assertUpLeadsToMainScreen(Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get(), R.id.childToolbar2);
    }

    @Test
    public void longPressOnMapSavesThePoint() {
        open();
        selection.findViewById(R.id.findOnMapBtn).performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        idle();
        View map = maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN a quarter of the way across and down the map, held for twice the
        // long-press timeout, is enough for the view to report a long press.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 4f, map.getHeight() / 4f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));

        try (Cursor c = MainActivity.mapDB.rawQuery("SELECT title, lat, long FROM map ORDER BY id DESC LIMIT 1", null)) {
            c.moveToFirst();
            // The saved point is expected within 1 degree of 45, -90, and the toast must name the
            // title stored with it.
            assertEquals(45, c.getDouble(1), 1);
            assertEquals(-90, c.getDouble(2), 1);
            assertEquals("Saved Location: " + c.getString(0), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(tableTitles(), rowTitles());
        // The list already holds the new point as its third row, after Home and Car.
        assertEquals(3, rowTitles().size());
    }
}
