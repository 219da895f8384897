/*
 * Shows a compass calibration dialog whose body layout follows the uiState theme in
 * MainActivity.sharedPreferences, with one Close button that only dismisses it.
 */
package com.meldara.bringmeback;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

public class VoluntaryCalibrateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog dialog;

        // Only an exact DARK_MODE value picks the dark layout; any other value gets the light one.
        int mode = MainActivity.sharedPreferences.getInt("uiState", R.integer.LIGHT_MODE);

        if(mode == R.integer.DARK_MODE) {

             builder.setView(inflater.inflate(R.layout.voluntary_calibrate_dialog_dark, null))
                    .setTitle("Calibrate Compass")
                    .setNegativeButton("Close", null);
            // The crosshair icon is set only on Android M and later, so older versions show the
            // dialog without an icon.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                 builder.setIcon(getResources().getDrawable(R.drawable.crosshair, null));
             dialog = builder.create();
        }
        else {

            builder.setView(inflater.inflate(R.layout.voluntary_calibrate_dialog, null))
                    .setTitle("Calibrate Compass")
                    .setNegativeButton("Close", null);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                builder.setIcon(getResources().getDrawable(R.drawable.crosshair, null));
            dialog = builder.create();
        }
        return dialog;
    }
}
