/*
 * Shows a full-screen feedback page whose list and label depend on a feedback type chosen by the
 * caller. showFragment reuses the fragment already under the "feedback" tag or creates one, sets
 * the type, and puts it in place of the activity's content with a back-stack entry. onCreateView
 * finds the views and restores the type after a recreation. onResume builds the adapter for that
 * type, makes the page's toolbar the action bar with an up button, and sets the label text.
 * hideFragment removes the page and pops the back stack.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellevel.Shift.adapters.AdapterFeedback;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.statics.Methods;

public class FragmentFeedback extends Fragment {

    private AdapterFeedback adapterFeedback;
    private RecyclerView recyclerViewFeedback;
    private Toolbar toolbar;
    private TextView textViewLabel;
    /**
     * One of the AdapterFeedback type constants. It is set before the fragment is shown and
     * written to saved state.
     */
    private int feedbackType;


    public static void showFragment(FragmentActivity activity, int feedbackType) {

        FragmentManager fm = activity.getSupportFragmentManager();
        // Reusing a fragment already under the tag means a second call changes its type instead of
        // creating another copy.
        FragmentFeedback fragmentFeedback = (FragmentFeedback) fm.findFragmentByTag("feedback");
        if(fragmentFeedback == null) {
            fragmentFeedback = FragmentFeedback.newInstance(activity);
        }

        // The type is set as a field and kept in the saved state, so a recreated fragment keeps it.
        fragmentFeedback.setFeedbackType(feedbackType);
        FragmentTransaction trans = fm.beginTransaction();

        // android.R.id.content is the activity's root content view, so the page covers the whole
        // screen; the back-stack entry lets Back bring back the previous content.
        trans.replace(android.R.id.content, fragmentFeedback, "feedback").addToBackStack(null).commit();

    }

    private void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }

    public static FragmentFeedback newInstance(Context context) {
        return new FragmentFeedback();
    }


    /**
     * Returns null when nothing is under the "feedback" tag.
     */
    public static FragmentFeedback getFragment(AppCompatActivity activity){

        FragmentFeedback fragmentFeedback =  (FragmentFeedback)activity
                .getSupportFragmentManager()
                .findFragmentByTag("feedback");

        return fragmentFeedback;

    }
    /**
     * Removal and pop are both scheduled rather than run at once. True means a fragment was found
     * and both calls returned without throwing; any exception is printed and leaves the result
     * false.
     */
    public static boolean hideFragment(FragmentActivity fragmentActivity) {
        boolean anyFragmentWasHidden = false;
        try {

            Fragment dialogFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("feedback");
            if (dialogFragment != null) {
                fragmentActivity.getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
                fragmentActivity.getSupportFragmentManager().popBackStack();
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
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        textViewLabel = (TextView)rootView.findViewById(R.id.label);
        recyclerViewFeedback = (RecyclerView) rootView.findViewById(R.id.recyclerview_feedback);
        // The saved type is read only after a recreation, because setFeedbackType is never called
        // on the new instance the system builds.
        if (savedInstanceState != null) {
            feedbackType = savedInstanceState.getInt("feedback_type");
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("feedback_type", feedbackType);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Dim and soft-input mode are set on the activity's window, since this plain fragment has
        // no dialog window of its own.
        getActivity().getWindow().setDimAmount(0.8f);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        StaggeredGridLayoutManager layoutManagerVertical = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewFeedback.setLayoutManager(layoutManagerVertical);
        // The adapter is rebuilt on each resume from the current type, so a type changed through
        // showFragment on a reused fragment takes effect here.
        adapterFeedback = new AdapterFeedback(getActivity(), feedbackType);
        recyclerViewFeedback.setAdapter(adapterFeedback);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // These calls follow setSupportActionBar, so the title and up button apply to this page's
        // toolbar.
        Methods.showToolbarTitle((AppCompatActivity) getActivity(), R.string.leave_feedback);
        Methods.setUpButtonIcon((AppCompatActivity) getActivity());
        Methods.showUpButton((AppCompatActivity)getActivity(), true);


        // The three feedback types set a label; any other value leaves the label text unchanged.
        switch (feedbackType) {
            case AdapterFeedback.AWESOME:
                textViewLabel.setText(R.string.we_would_love_to_know_etc);
                break;
            case AdapterFeedback.COULD_BE_BETTER:
                textViewLabel.setText(R.string.if_you_are_unsure_etc_center_or_team);
                break;
            case AdapterFeedback.TERRIBLE:
                textViewLabel.setText(R.string.if_you_are_unsure_etc_team);
                break;
        }

        // Reports the feedback screen on every resume, including a return from another screen.
        Analytics.sendScreenToDefaultTracker(getActivity(), Analytics.Screens.LEAVE_FEEDBACK);


    }


}
