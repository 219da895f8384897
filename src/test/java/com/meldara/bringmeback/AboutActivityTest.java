/*
 * Robolectric tests of the about screen, always opened by tapping the main screen's menu item and
 * building the activity from the intent that tap started. They check the text colours in the light
 * and dark themes. They check that the banner shows its placeholder after loading and is cleared
 * when the screen is destroyed. They also check that the full-screen ad appears only after its
 * load has been delivered on the main looper.
 */
package com.meldara.bringmeback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static ActivityController<AboutActivity> open(MainActivity main) {
        MainActivityTest.tapMenu(main, R.id.aboutItem);
        ActivityController<AboutActivity> controller =
                Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Runs work posted to the main looper, such as the banner's load, so the returned screen
        // already shows its ad.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static TextView text(AboutActivity about, int id) {
        return about.findViewById(id);
    }

    @Test
    public void textsShowInTheThemeColours() {
        MainActivity main = MainActivityTest.start();
        AboutActivity about = open(main).get();
        assertEquals(about.getString(R.string.about_description), text(about, R.id.textView2).getText().toString());
        assertEquals(about.getColor(R.color.md_black_1000), text(about, R.id.textView).getCurrentTextColor());
        assertEquals(about.getColor(R.color.md_grey_800), text(about, R.id.textView3).getCurrentTextColor());

        // A second about screen is opened after dark mode is chosen, and its colours are the ones
        // checked next.
        MainActivityTest.tapMenu(main, R.id.darkItem);
        about = open(main).get();
        assertEquals(about.getColor(R.color.md_white_1000), text(about, R.id.textView).getCurrentTextColor());
        assertEquals(about.getColor(R.color.md_grey_50), text(about, R.id.textView3).getCurrentTextColor());
    }

    @Test
    public void bannerLoadsWithTheScreenAndEndsWithIt() {
        ActivityController<AboutActivity> controller = open(MainActivityTest.start());
        TextView banner = controller.get().findViewById(R.id.bannerAdView);
        assertEquals("Ad", banner.getText().toString());
        controller.pause().resume();
        assertEquals("Ad", banner.getText().toString());
        // The banner's destroy() clears its text, which is why an empty string is expected once
        // the screen is destroyed.
        controller.pause().stop().destroy();
        assertEquals("", banner.getText().toString());
    }

    @Test
    public void fullScreenAdShowsOnceLoaded() {
        AboutActivity about = open(MainActivityTest.start()).get();
        about.findViewById(R.id.fullScreenAdBtn).performClick();
        // The button press alone shows nothing; the expected dialog appears only after the main
        // looper has run.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Ad", ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }
}
