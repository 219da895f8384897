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
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                setBackgroundColor(Color.rgb(0xFF, 0xF5, 0x9D));
                setTextColor(Color.BLACK);
                setText("Ad");
            }
        });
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
