/*
 * Shows a frameless dialog listing offices with checkable rows, and hands the ticked offices back
 * to the hosting activity. showDialog removes any earlier dialog under the same tag and shows a
 * new one, seeded with a copy of the caller's selection. onCreateView wires the OK and Cancel
 * buttons. onActivityCreated builds the adapter from that selection, or from saved state after a
 * recreation, and onSaveInstanceState writes the adapter's current picks back under the same key.
 * The host activity must implement OnOfficesSelectedListener, and OK reports the picks to it
 * before the dialog is removed.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.sellevel.Shift.adapters.AdapterSelectPlaces;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.interfaces.OnOfficesSelectedListener;
import com.sellevel.Shift.statics.Analytics;

import java.util.ArrayList;

public class DialogSelectPlace extends DialogFragment {

    private RecyclerView recyclerViewPlaces;
    private AdapterSelectPlaces adapterSelectPlaces;
    private OnOfficesSelectedListener onOfficesSelectedListener;
    private ArrayList<Office> arrayListOffices;
    /**
     * Offices ticked when the dialog opens: the copy made in newInstance, or the list restored
     * from saved state, then handed to the adapter.
     */
    private ArrayList<Office> arrayListSelectedOffices;
    private String timezoneId;


    /**
     * The old fragment under the tag is removed in the same transaction that shows the new one, so
     * repeated calls leave a single dialog; show commits the transaction.
     */
    public static void showDialog(FragmentActivity activity, ArrayList<Office> selectedOffices) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("fragment_report");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogSelectPlace dialogSelectPlace = DialogSelectPlace.newInstance(activity,selectedOffices);
        dialogSelectPlace.show(ft, "fragment_report");
    }

    private static DialogSelectPlace newInstance(Context context,ArrayList<Office> selectedOffices) {
        DialogSelectPlace dialogSelectPlace = new DialogSelectPlace();
        // Only the list is copied, not the Office objects, so adding or removing entries on either
        // side does not affect the other; a null selection stays null rather than becoming empty.
        dialogSelectPlace.setArrayListSelectedOffices(selectedOffices == null ? null : new ArrayList<>(selectedOffices));
        dialogSelectPlace.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog);
        return dialogSelectPlace;
    }

    /**
     * Returns true only when a fragment was found and the removal was committed without throwing;
     * commit only schedules the removal. Any exception is printed and leaves the result false.
     */
    public static boolean hideFragment(FragmentActivity fragmentActivity) {
        boolean anyFragmentWasHidden = false;
        try {

            Fragment dialogFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("fragment_report");
            if (dialogFragment != null) {
                fragmentActivity.getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
                anyFragmentWasHidden = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return anyFragmentWasHidden;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_select_place, container, false);
        Button buttonOk = (Button) rootView.findViewById(R.id.button_ok);
        // A null transformation method shows the label as written, without the all-caps transform
        // that button styles often apply.
        buttonOk.setTransformationMethod(null);
        buttonOk.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // adapterSelectPlaces is created in onActivityCreated, which runs before the
                     // dialog can take taps, so it is set by the time OK is pressed.
                     ArrayList<Office> selectedPlaces = adapterSelectPlaces.getSelectedItems();
                     // The listener is called before the dialog is removed, while getActivity
                     // still returns the host.
                     onOfficesSelectedListener.onSelectedPlaces(selectedPlaces);
                     hideFragment(getActivity());
                 }
             }

        );

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonCancel.setTransformationMethod(null);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                hideFragment(getActivity());
                                            }
                                        }

        );


        arrayListOffices = SinglettonDatabase.getInstance().getAllOffices();
        recyclerViewPlaces = (RecyclerView) rootView.findViewById(R.id.recyclerview_places);

        return rootView;
    }

    private void setArrayListSelectedOffices(ArrayList<Office> arrayListSelectedOffices) {
        this.arrayListSelectedOffices = arrayListSelectedOffices;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated fragment is built by the system without newInstance, so the saved picks must
        // replace the field, which would otherwise be null.
        if (savedInstanceState != null) {
            arrayListSelectedOffices = (ArrayList<Office>) savedInstanceState.getSerializable("offices_in_dialog");
        }

        // A single-column vertical staggered grid lays the rows out as a plain list.
        StaggeredGridLayoutManager layoutManagerVertical = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewPlaces.setLayoutManager(layoutManagerVertical);
        adapterSelectPlaces = new AdapterSelectPlaces((AppCompatActivity) getActivity(),  arrayListSelectedOffices);
        recyclerViewPlaces.setAdapter(adapterSelectPlaces);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // OnOfficesSelectedListener.
        onOfficesSelectedListener = (OnOfficesSelectedListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dim amount of 0.8 darkens what lies behind the dialog strongly; ADJUST_PAN pans the
        // window instead of resizing it when the keyboard opens.
        getDialog().getWindow().setDimAmount(0.8f);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Analytics.sendScreenToDefaultTracker(getActivity(), Analytics.Screens.DIALOG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's current ticks, not the opening selection, so picks made so far
        // survive a recreation and are read back in onActivityCreated.
        outState.putSerializable("offices_in_dialog", adapterSelectPlaces.getSelectedItems());
    }

}
