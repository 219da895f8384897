package com.meldara.bringmeback;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

/**
 * Compass calibration dialog whose layout follows the same "uiState" theme preference as the other
 * screens.
 */
public class CalibrateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Only DARK_MODE selects the dark layout; any other stored value falls back to the light
        // one.
        if( MainActivity.sharedPreferences.getInt("uiState",R.integer.LIGHT_MODE)==R.integer.DARK_MODE) {
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            builder.setView(inflater.inflate(R.layout.calibrate_dialog_dark, null))

                    .setTitle("Calibrate Compass")
                       // Add action buttons
                    .setNegativeButton("Close", null);

                // getDrawable(int, Theme) exists only from API 23, so older devices get a dialog
                // without an icon.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    builder.setIcon(getResources().getDrawable(R.drawable.crosshair, null));
                }

            return builder.create();
        }

        else {

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            builder.setView(inflater.inflate(R.layout.calibrate_dialog, null))

                    .setTitle("Calibrate Compass")

                       // Add action buttons
                    .setNegativeButton("Close", null);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    builder.setIcon(getResources().getDrawable(R.drawable.crosshair, null));
                }


            return builder.create();
        }

    }
}
