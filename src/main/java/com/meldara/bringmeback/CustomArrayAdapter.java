/*
 * Binds a list of location titles to rows, using one layout chosen by the caller. With either edit
 * layout, each row also gets delete and rename buttons. These run SQL on the map table in
 * MainActivity.mapDB, keyed by the ID at the same index in SelectionActivity.locationsId, then
 * reload through SelectionActivity.updateListView and notify SelectionActivity.customAdapter. This
 * relies on list and locationsId staying index-aligned: row 3 must be the location whose ID is
 * locationsId.get(3).
 */
package com.meldara.bringmeback;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CustomArrayAdapter extends BaseAdapter implements ListAdapter {
    /**
     * The constructor replaces this initializer and keeps the caller's list object rather than a
     * copy, so later changes to that list show after notifyDataSetChanged.
     */
    private ArrayList<String> list = new ArrayList<String>();

    private Context context;

    /**
     * Fixed for the adapter's life, so any recycled row view passed to getView already has the
     * right layout.
     */
    private int layoutId; // id for current list layout {edit,normal,dark}


    public CustomArrayAdapter(Context context, ArrayList<String> list, int layoutId) {
        this.list = list;
        this.context = context;
        this.layoutId=layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports ID 0, so row identity comes from position and locationsId instead.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;


        // Inflates only when there is no recycled view. The title and listeners below are reset on
        // every call, so a reused row never keeps another position's data.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutId, null);
        }

        TextView listItemText = (TextView) view.findViewById(R.id.list_item_string);
        listItemText.setText(list.get(position));

        if( layoutId== R.layout.custom_list_layout_edit || layoutId==R.layout.custom_list_layout_edit_dark) {


            ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.deleteBtn);
            ImageButton editBtn = (ImageButton) view.findViewById(R.id.editBtn);

            // The listener captures this call's position. After a delete shifts the rows, the next
            // getView call rebinds them with their new positions.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(context, "Location Deleted", Toast.LENGTH_SHORT).show();

                    // Delete the current clicked item
                    try {
                        String sql = "DELETE FROM " + "map" + " WHERE id = ?";
                        SQLiteStatement statement = MainActivity.mapDB.compileStatement(sql);
                        statement.bindString(1, String.valueOf(SelectionActivity.locationsId.get(position)));
                        statement.execute();
                        statement.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    SelectionActivity.updateListView(); //UPDATE database values to array list
                    SelectionActivity.customAdapter.notifyDataSetChanged(); //UPDATE datasets
                }
            });

            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText renameEditText;

                    v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.btn_click));

                    renameEditText = new EditText(context);

                    renameEditText.setHint("New Title");
                    renameEditText.setMaxLines(1);

                    // Query for New Title to update current selected location
                    new AlertDialog.Builder(context)
                            .setTitle("Rename")
                            .setMessage("Do you want to rename this location?")
                            .setView(renameEditText)
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Get new title from alertDialog view editText
                                    String title = renameEditText.getText().toString();

                                    // Edit the current clicked item
                                    try {
                                        String sql = "UPDATE " + "map" + " SET title = ? WHERE id = ?";
                                        SQLiteStatement statement = MainActivity.mapDB.compileStatement(sql);
                                        statement.bindString(1, title);
                                        statement.bindString(2, String.valueOf(SelectionActivity.locationsId.get(position)));
                                        statement.execute();
                                        statement.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The same refresh as after a delete, so the new title appears
                                    // in the row.
                                    SelectionActivity.updateListView(); //UPDATE database values to array list
                                    SelectionActivity.customAdapter.notifyDataSetChanged(); //UPDATE datasets
                                }
                            })
                            .show();

                }
            });

        }

        return view;
    }
}
