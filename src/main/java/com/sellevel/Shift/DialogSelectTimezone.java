/*
 * Shows a dialog for choosing one office whose timezone becomes the stored office timezone, with
 * the device's own zone added as an extra row. onResume rebuilds the list and the adapter on every
 * resume. It keeps the pick in this order: the row carried over or restored from saved state, then
 * the row matching the stored office timezone's id, then the first row. OK wraps the chosen office
 * in an OfficeTimezone, stores it, asks the hosting ActivityPreferences to refresh and removes the
 * dialog; Cancel only removes it.
 */
package com.sellevel.Shift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.sellevel.Shift.adapters.AdapterSelectTimezone;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.statics.Analytics;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;

public class DialogSelectTimezone extends DialogFragment {

    private RecyclerView recyclerViewPlaces;
    private AdapterSelectTimezone adapterSelectTimezone;
    private ArrayList<Office> officesToSelectFrom;
    /**
     * Office to show as ticked when the adapter is next built: restored from saved state, or taken
     * from the previous adapter on a later resume.
     */
    private Office selectedOffice;


    /**
     * Removing the old fragment under the "timezone" tag in the same transaction means repeated
     * calls leave only one dialog.
     */
    public static void showDialog(FragmentActivity activity) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("timezone");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogSelectTimezone dialogSelectTimezone = DialogSelectTimezone.newInstance();
        dialogSelectTimezone.show(ft, "timezone");
    }

    /**
     * Carries no arguments, so everything the dialog shows comes from the database and from saved
     * state.
     */
    public static DialogSelectTimezone newInstance() {
        DialogSelectTimezone dialogSelectTimezone = new DialogSelectTimezone();
        dialogSelectTimezone.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog);
        return dialogSelectTimezone;
    }

    /**
     * Returns true only when a fragment was found and its removal was committed without throwing;
     * any exception is printed and leaves the result false.
     */
    public static boolean hideFragment(FragmentActivity fragmentActivity) {
        boolean anyFragmentWasHidden = false;
        try {

            Fragment dialogFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("timezone");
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
        // Reuses the place-selection layout, so the buttons and the list have the same ids as in
        // DialogSelectPlace.
        View rootView = inflater.inflate(R.layout.dialog_select_place, container, false);

        if (savedInstanceState != null) {
            // This is only a starting value: onResume uses it when no adapter exists yet, which is
            // the case right after a recreation.
            selectedOffice = (Office) savedInstanceState.getSerializable("office_in_dialog");
        }

        Button buttonOk = (Button) rootView.findViewById(R.id.button_ok);
        buttonOk.setTransformationMethod(null);
        buttonOk.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     Office office = adapterSelectTimezone.getSelectedPlace();
                     // A null pick ends in a RuntimeException thrown from this click handler.
                     if (office == null) {
                         throw new RuntimeException("office cant be null");
                     }

                     OfficeTimezone officeTimezone = new OfficeTimezone(office);
                     // The choice is stored before the host is told to refresh, so the refresh can
                     // read it; the host must be an ActivityPreferences, or the cast on the next
                     // line throws.
                     SinglettonDatabase.getInstance().addOfficeTimezone(officeTimezone);
                     ((ActivityPreferences) getActivity()).refreshSelectedTimezone();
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


        recyclerViewPlaces = (RecyclerView) rootView.findViewById(R.id.recyclerview_places);

        return rootView;
    }

    private void setSelectedOffice(Office selectedOffice) {
        this.selectedOffice = selectedOffice;
    }


    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setDimAmount(0.8f);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The list is fetched again on every resume, so offices added while the dialog was in the
        // background show up.
        officesToSelectFrom = SinglettonDatabase.getInstance()
                .getAllOffices();
        // A null or empty result is replaced by a new empty list, so the default row can still be
        // inserted at index 0.
        if(officesToSelectFrom == null || officesToSelectFrom.size() <= 0){
            officesToSelectFrom = new ArrayList<>();
        }

        // The device's own timezone is always offered first
        Office defaultOffice = new Office(getString(R.string.default_first_caps), null, DateTimeZone.getDefault().getID(), 0d,0d, null);
        // Inserting at 0 moves every stored office down one place, so position 0 is the device
        // zone.
        officesToSelectFrom.add(0, defaultOffice);


        // A row ticked before the dialog went to the background stays the pick.
        if (adapterSelectTimezone != null) {
            selectedOffice = adapterSelectTimezone.getSelectedPlace();
        }
        StaggeredGridLayoutManager layoutManagerVertical = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewPlaces.setLayoutManager(layoutManagerVertical);
        // A new adapter is built on each resume from the list above, ticking selectedOffice if one
        // is set.
        adapterSelectTimezone = new AdapterSelectTimezone(getActivity(), officesToSelectFrom,  selectedOffice);
        recyclerViewPlaces.setAdapter(adapterSelectTimezone);

        // With no carried-over pick, the row matching the stored office timezone's id is ticked;
        // any exception during the lookup is printed and the fallback below applies.
        if(adapterSelectTimezone.getSelectedPlace()==null){

            try {
                int id = SinglettonDatabase.getInstance().getOfficeTimezone().getId();
                adapterSelectTimezone.setCheckedId(id);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Last resort is row 0, the device's own zone. Example: on a first open with nothing
        // stored and no saved state, selectedOffice is null, and if the id step leaves no pick,
        // row 0 ends up ticked.
        if(adapterSelectTimezone.getSelectedPlace()==null){
            adapterSelectTimezone.setChecked(0);
        }


        Analytics.sendScreenToDefaultTracker(getActivity(), Analytics.Screens.DIALOG);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's current pick, not selectedOffice; onCreateView reads it back under
        // the same key after a recreation.
        outState.putSerializable("office_in_dialog", adapterSelectTimezone.getSelectedPlace());
    }


}
