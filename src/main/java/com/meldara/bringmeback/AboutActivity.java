/*
 * Shows the about screen: onCreate inflates the layout, sets the toolbar with an up arrow, starts
 * a banner ad request and prepares an interstitial, then recolors the views for the stored light
 * or dark theme. The interstitial is requested only when the button handler runs, and a listener
 * shows it once it has loaded. The banner is paused, resumed and destroyed along with the activity
 * lifecycle.
 */
package com.meldara.bringmeback;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AboutActivity extends AppCompatActivity {

    /**
     * Created in onCreate with its unit ID, but not loaded until fullAdBtnClicked runs.
     */
    private InterstitialAd mInterstitialAd;

    private Toolbar mChildToolbar;

    private Button fullAdBtn;

    private TextView developerText,descriptionText,contactText;

    private AdView bannerAd;

   private ConstraintLayout constraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Set Toolbar
        mChildToolbar = (Toolbar) findViewById(R.id.childToolbar2);
        // This makes the toolbar the action bar that getSupportActionBar returns on the next line.
        setSupportActionBar(mChildToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Full Ad Button
        fullAdBtn = (Button) findViewById(R.id.fullScreenAdBtn);
        developerText=(TextView)findViewById(R.id.textView);
        descriptionText=(TextView)findViewById(R.id.textView2);
        contactText=(TextView)findViewById(R.id.textView3);
        constraintLayout=(ConstraintLayout)findViewById(R.id.aboutConstraintLayout);

        bannerAd = (AdView) findViewById(R.id.bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Runs after every view above has been found, since changeUI writes to those fields.
        changeUI();
    }



    private void changeUI(){

        // The default and both branches use the resource IDs themselves, not the integer values
        // they point to, so whatever writes uiState must store those IDs. Any other stored value
        // matches neither branch and leaves the layout's own colors.
        int uiOpt=MainActivity.sharedPreferences.getInt("uiState",R.integer.LIGHT_MODE);

        if(uiOpt==R.integer.DARK_MODE){
            constraintLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.md_black_1000));

            developerText.setTextColor(ContextCompat.getColor(this,R.color.md_white_1000));
            descriptionText.setTextColor(ContextCompat.getColor(this,R.color.md_grey_50));
            contactText.setTextColor(ContextCompat.getColor(this,R.color.md_grey_50));
            mChildToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.md_grey_500));
        }
        else if(uiOpt==R.integer.LIGHT_MODE){
            constraintLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.md_white_1000));

            developerText.setTextColor(ContextCompat.getColor(this,R.color.md_black_1000));
            descriptionText.setTextColor(ContextCompat.getColor(this,R.color.md_grey_800));
            contactText.setTextColor(ContextCompat.getColor(this,R.color.md_grey_800));
            mChildToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.md_grey_200));
        }
    }

    /**
     * Each call builds a fresh request and replaces the listener. The ad is shown from onAdLoaded,
     * so nothing appears if loading fails.
     */
    public void fullAdBtnClicked(View view){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                mInterstitialAd.show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused while the screen is hidden; onResume and onDestroy below do the
        // same for resume and teardown.
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }

    }



}
