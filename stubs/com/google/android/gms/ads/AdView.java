// Stand-in for Google Mobile Ads' banner: no ad service can be reached here, so a load shows a
// plain placeholder banner, reported on the main looper as a network load would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) showPlaceholder(this);
        });
    }

    /** The placeholder of every ad here: a yellow field that says "Ad". */
    static void showPlaceholder(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xFF, 0xF5, 0x9D));
        view.setTextColor(Color.BLACK);
        view.setText("Ad");
    }

    /** The placeholder never refreshes, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        setText("");
        setBackground(null);
    }
}
