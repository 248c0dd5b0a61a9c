/*
 * Holds the list row that leaves the office-selection dialog to add a new office: a tap removes
 * DialogSelectPlace and then opens FragmentAddOffice. setActivity must be called before any tap,
 * or the click throws.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HolderAddPlace extends RecyclerView.ViewHolder {
    public View holderView;
    private Context context;
    private AppCompatActivity activity;

    public HolderAddPlace(View itemView) {
        super(itemView);

        holderView = itemView;
        holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is needed by both fragment calls below.
                if(activity == null){throw new RuntimeException("Activity must be set in holder add place");}
                DialogSelectPlace.hideFragment(activity);
                FragmentAddOffice.showFragment(activity, true);
            }
        });

    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }
}
