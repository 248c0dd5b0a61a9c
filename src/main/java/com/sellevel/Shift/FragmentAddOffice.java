/*
 * Lets the user pick a place through an autocomplete field, optionally name it, and hand the
 * result to the host activity as an Office. The inner adapter fetches AutoCompletePlaces results
 * and shows each with its UTC offset. Choosing a result stores its time zone, country code and
 * coordinates and reveals the offset label and add button. The add button passes the Office to
 * InterfaceFragmentAddOffice.onAdd and then closes the screen either with a circular unreveal or
 * at once. The editMode field records which input was last active, is written to the saved state,
 * and drives how onResume restores focus, keyboard and visibility; the host must implement
 * InterfaceFragmentAddOffice and be an ActivityMain, since both casts are made without checks.
 */
package com.sellevel.Shift;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellevel.Shift.interfaces.InterfaceFragmentAddOffice;
import com.sellevel.Shift.interfaces.InterfaceGetLocation;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.statics.Keyboard;
import com.sellevel.Shift.statics.Methods;
import com.sellevel.Shift.views.DelayAutoCompleteTextView;
import com.sellevel.Shift.views.TextViewBlackGrey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTimeZone;

import timber.log.Timber;

/**
 * Every static helper looks this fragment up under the tag "fragment_add_office", so showFragment,
 * getFragment and hideFragment all refer to the same back stack entry.
 */
public class FragmentAddOffice extends Fragment implements InterfaceGetLocation {
    private DelayAutoCompleteTextView autoCompView;
    private TextView textViewOffset;
    private EditText editTextOfficeName;
    private LinearLayout forFocus;
    private View rootView;
    private View dividerPlace;
    private View dividerOfficeName;
    private TextInputLayout textInputLayoutOfficeName;
    private Button buttonAdd;
    /**
     * Centre of the circular reveal, read from the arguments on first layout and reused by
     * unrevealFragment; when the reveal is skipped these keep their default of 0.
     */
    private int cx;
    private int cy;
    /**
     * Created in onActivityCreated, so anything that reads it, such as the item click listener,
     * only runs after that callback.
     */
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    private InterfaceFragmentAddOffice interfaceFragmentAddOffice;
    /**
     * Joda time zone id taken from the arguments, the saved state or the chosen suggestion; every
     * offset label is computed from it and it is stored in the Office.
     */
    private String timeZoneId;
    private String countryCode;
    private double latitude;
    private double longitude;
    private String currentPlaceName;
    /**
     * Stops a second tap on the add button from adding the Office twice; onResume sets it back to
     * false.
     */
    private boolean wasClicked;
    /**
     * -1 means nothing entered yet, 0 a suggestion was chosen, 1 the place field has focus, 2 the
     * name field has focus, 3 an existing place is being edited; onResume switches on this value.
     */
    private int editMode = -1;
    /**
     * Chooses between the animated and the immediate close after a successful add, and is kept
     * across recreation in the saved state.
     */
    private boolean exitWitoutAnimation;
    /**
     * Set only by the two newInstance factories: true for the argument-free one, which skips the
     * reveal and changes the toolbar title in onPause.
     */
    private boolean isStartWithoutAnimation;

    /**
     * Replaces the content of R.id.frame with a new instance that carries the reveal centre and
     * any place being edited. Custom animations are 0 because the view draws its own circular
     * reveal, and the back stack entry lets the close paths pop it.
     */
    public static FragmentAddOffice showFragment(
            AppCompatActivity parent,
            int cx,
            int cy,
            int color,
            String currentPlaceName, String currentTimeZoneId) {

        FragmentManager fragmentManager = parent.getSupportFragmentManager();

        FragmentAddOffice fragmentAddOffice = FragmentAddOffice.newInstance(cx, cy, color, currentPlaceName, currentTimeZoneId);

        fragmentManager.beginTransaction()
                .setCustomAnimations(0, 0)
                .replace(R.id.frame, fragmentAddOffice, "fragment_add_office")
                .addToBackStack(null)
                .commit();

        return fragmentAddOffice;
    }

    private void setStartWithoutAnimation(boolean startWithoutAnimation){
        isStartWithoutAnimation=startWithoutAnimation;
    }

    /**
     * Reuses the fragment already held under the tag or creates one without arguments, then adds
     * it on top of the frame rather than replacing it. A fresh instance has no place name or time
     * zone, so it opens in mode -1 with the place field focused.
     */
    public static FragmentAddOffice showFragment(
            AppCompatActivity parent, boolean exitWithoutAnimation) {

        FragmentManager fragmentManager = parent.getSupportFragmentManager();

        FragmentAddOffice addOfficeFragment =
                (FragmentAddOffice) fragmentManager.findFragmentByTag(
                        "fragment_add_office");

        if (addOfficeFragment == null) {
            addOfficeFragment = FragmentAddOffice.newInstance();
        }


        // Must be set before the transaction commits so the add button sees it when choosing how
        // to close.
        addOfficeFragment.setExitWithoutAnimation(exitWithoutAnimation);

        fragmentManager.beginTransaction()
                .setCustomAnimations(0, 0)
                .add(R.id.frame, addOfficeFragment, "fragment_add_office")
                .addToBackStack(null)
                .commit();
        return addOfficeFragment;
    }

    /**
     * Returns null when no fragment with the tag is attached.
     */
    public static FragmentAddOffice getFragment(AppCompatActivity parent) {

        FragmentManager fragmentManager = parent.getSupportFragmentManager();

        FragmentAddOffice fragmentAddOffice =
                (FragmentAddOffice) fragmentManager.findFragmentByTag(
                        "fragment_add_office");

        return fragmentAddOffice;
    }

    /**
     * No arguments are set here, so onCreateView finds nothing to read and the reveal branch,
     * which needs the cx and cy arguments, is never taken.
     */
    public static FragmentAddOffice newInstance() {
        FragmentAddOffice fragment = new FragmentAddOffice();
        fragment.setStartWithoutAnimation(true);
        return fragment;
    }


    /**
     * The keys written here must match the ones onCreateView and the reveal listener read back; a
     * non-null currentPlaceName later puts the screen into edit mode 3.
     */
    public static FragmentAddOffice newInstance(int cx, int cy, int color, String currentPlaceName, String currentTimeZoneId) {
        Bundle args = new Bundle();
        args.putInt("cx", cx);
        args.putInt("cy", cy);
        args.putInt("color", color);
        args.putString("current_place_name", currentPlaceName);
        args.putString("current_offset_id", currentTimeZoneId);

        FragmentAddOffice fragment = new FragmentAddOffice();
        fragment.setArguments(args);
        fragment.setStartWithoutAnimation(false);
        return fragment;
    }

    /**
     * Removes the tagged fragment and pops its back stack entry. The result is true only when the
     * fragment was found and both calls ran; any exception is printed and the method returns what
     * it had reached, usually false.
     */
    public static boolean hideFragment(AppCompatActivity activity) {

        boolean itemWasSelected = false;

        try {
            Fragment fragment = activity.getSupportFragmentManager().
                    findFragmentByTag("fragment_add_office");


            if (fragment != null) {

                activity.getSupportFragmentManager().beginTransaction()
                        .remove(fragment).commit();
                activity.getSupportFragmentManager().popBackStack();
                itemWasSelected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemWasSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fresh creation reads the arguments, while recreation restores every field from the keys
        // written in onSaveInstanceState, so the two lists of keys have to stay in step.
        rootView = inflater.inflate(R.layout.fragment_add_office, container, false);
        if (savedInstanceState == null) {
            if(getArguments()!=null) {
                currentPlaceName = getArguments().getString("current_place_name");
                timeZoneId = getArguments().getString("current_offset_id");
            }
            // Without a place name and a time zone there is nothing to edit, so the screen starts
            // in mode -1 and onResume focuses the place field.
            if(currentPlaceName==null&&timeZoneId==null) {
                editMode=-1;
            }
        } else {
            exitWitoutAnimation = savedInstanceState.getBoolean("key_exit_without_animation", false);
            editMode = savedInstanceState.getInt("edit_mode");
            countryCode = savedInstanceState.getString("country_code");
            timeZoneId = savedInstanceState.getString("time_zone_id");
            currentPlaceName = savedInstanceState.getString("current_place_name");
            latitude = savedInstanceState.getDouble("latitude");
            longitude = savedInstanceState.getDouble("longitude");
        }
        // The reveal plays only on first creation by the argument-taking factory; recreation and
        // the argument-free factory take the else branch.
        if (savedInstanceState == null&&!isStartWithoutAnimation) {
            TransitionDrawable transitionDrawable =
                    (TransitionDrawable) getResources().getDrawable(R.drawable.transition_drawable_orange_to_white);
            rootView.setBackground(transitionDrawable);
            // Moves the background from its first layer to its second over 500 ms while the reveal
            // runs.
            transitionDrawable.startTransition(500);

            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed straight away so the reveal plays on the first layout only and not
                    // on later ones, such as when the keyboard resizes the view.
                    v.removeOnLayoutChangeListener(this);

                    cx = getArguments().getInt("cx");
                    cy = getArguments().getInt("cy");

                    // Distance from the view's origin to its bottom-right corner, which covers the
                    // whole view when the centre lies inside it; for a 1080 by 1920 layout this is
                    // 2202.
                    int finalRadius = (int) Math.hypot(right, bottom);

                    Animator revealAnimator = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
                    revealAnimator.setInterpolator(new DecelerateInterpolator(2f));
                    revealAnimator.setDuration(1000);
                    revealAnimator.start();
                }
            });
        } else {
            TransitionDrawable transitionDrawable =
                    (TransitionDrawable) getResources().getDrawable(R.drawable.transition_drawable_orange_to_white);
            rootView.setBackground(transitionDrawable);
            // A duration of 0 jumps straight to the second layer, so a restored or unanimated
            // screen shows the final background at once.
            transitionDrawable.startTransition(0);
        }


        autoCompView = (DelayAutoCompleteTextView) rootView.findViewById(R.id.autocompletetextview);
        autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The editor action only hides the keyboard and returns true to consume the event,
                // so the IME action never moves focus or submits.
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                return true;
            }
        });
        textViewOffset = (TextView) rootView.findViewById(R.id.textview_offset);

        forFocus = (LinearLayout) rootView.findViewById(R.id.for_focus);

        // A known place name means an existing place is being edited: the field is filled and the
        // offset label computed from the stored zone. Joda's getOffset(null) uses the current
        // instant, so daylight saving is reflected; +3 hours gives 10800000 ms, then 10800
        // seconds.
        if(currentPlaceName!=null){
            editMode=3;
            autoCompView.setText(currentPlaceName);
            int offSetMilliseconds = DateTimeZone.forID(timeZoneId).getOffset(null);
            int offSetInt = offSetMilliseconds / 1000;
            // A negative offset carries its own minus sign from the formatter, so zero and positive
            // values get an explicit "+".
            if(offSetInt>=0){
                textViewOffset.setText("UTC+"+Methods.getStringFromOffset(offSetInt));
            }else {
                textViewOffset.setText("UTC"+Methods.getStringFromOffset(offSetInt));
            }

        }

        dividerPlace = rootView.findViewById(R.id.divider_first_line);
        dividerOfficeName = rootView.findViewById(R.id.divider_second_line);
        textInputLayoutOfficeName = (TextInputLayout) rootView.findViewById(R.id.text_input_layout1);


        // Tapping the offset label goes back to editing the place, hiding the label and the add
        // button until a new suggestion is chosen.
        textViewOffset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateAutocompleteView();
            }
        });
        editTextOfficeName = (EditText) rootView.findViewById(R.id.edittext_office_name);
        editTextOfficeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                return true;
            }
        });
        // Colours the divider under the name field by focus; mode 3 is kept on focus so that an
        // edit is never downgraded to a plain name entry.
        editTextOfficeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dividerOfficeName.setBackgroundColor(getResources().getColor(R.color.orange));
                    if (editMode != 3) {
                        editMode = 2;
                    }
                } else {
                    dividerOfficeName.setBackgroundColor(getResources().getColor(R.color.gray_divider));
                }
            }
        });
        buttonAdd = (Button) rootView.findViewById(R.id.button_add);
        // A null transformation method shows the button text exactly as written, with no all-caps
        // transform.
        buttonAdd.setTransformationMethod(null);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wasClicked) {
                    wasClicked=true;
                    try {
                        String officeName = editTextOfficeName.getText().toString();
                        // Only the part before the first comma is kept, so "Paris, FR" becomes
                        // "Paris" and the country code added on selection is dropped.
                        String officePlace = autoCompView.getText().toString().split(",")[0];

                        // Nothing happens unless a place is entered and an offset is shown, which
                        // in practice means a suggestion was chosen or a place was being edited;
                        // in that case wasClicked stays true until onResume.
                        if (!TextUtils.isEmpty(officePlace) && !TextUtils.isEmpty(textViewOffset.getText().toString())) {
                            Office office = new Office(officePlace, officeName, timeZoneId, latitude, longitude, null);

                            try {
                                // A failure in the host's handler is only printed, so the screen
                                // still closes after the add.
                                interfaceFragmentAddOffice.onAdd(office);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The close only runs while a back stack entry exists, since both
                            // close paths end by popping it.
                            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                if (!exitWitoutAnimation) {
                                    unrevealFragment();

                                    // The callback runs 300 ms after the unreveal starts, before
                                    // the 400 ms unreveal ends; it shows the host's floating
                                    // button and, for an edited place, tells the host the place
                                    // was converted.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            interfaceFragmentAddOffice.onShowFloatingButton(true);
                                            // converting to normal location only after the animation delay
                                            if (editMode == 3) {
                                                interfaceFragmentAddOffice.onCurrentLocationConvertedToNormalLocation();
                                            }
                                        }
                                    }, 300L);
                                }else{
                                    exitWitoutAnimation();
                                }

                                // Puts the app name back in the toolbar and removes the up button
                                // that onActivityCreated set for this screen.
                                Methods.showToolbarTitle((AppCompatActivity) getActivity(), R.string.app_name);
                                Methods.showUpButton((AppCompatActivity) getActivity(), false);
                            }
                            Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                        }
                    } catch (Exception e) {
                        // Any exception in the add path lands here and is logged through Timber
                        // instead of reaching the click dispatcher.
                        Timber.d(e, "cannot hide documents fragment");
                    }
                }
            }
        });


        return rootView;
    }
    /**
     * executePendingTransactions applies the removal and pop at once, so the fragment is gone
     * before this method returns.
     */
    public void exitWitoutAnimation(){
        try {
            hideFragment((AppCompatActivity) getActivity());
            getActivity().getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays the reveal backwards: the background reverses over 300 ms while the circle shrinks
     * from the enclosing radius to 0 at the stored centre. Only when the animation ends are the
     * share and overflow icons shown again and the back stack popped, so the view stays attached
     * for the whole animation.
     */
    public void unrevealFragment() {
        TransitionDrawable transitionDrawable =
                (TransitionDrawable) rootView.getBackground();
        // Relies on the background set in onCreateView being a TransitionDrawable; both branches
        // there set one.
        transitionDrawable.reverseTransition(300);

        Animator unrevealAnimator = prepareUnrevealAnimator(cx, cy);
        unrevealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    ((ActivityMain) getActivity()).showShareIcon(true);
                    ((ActivityMain) getActivity()).showOverFlowIcon(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        unrevealAnimator.start();
    }

    /**
     * Builds a 400 ms circle that shrinks from the radius enclosing the whole view down to 0,
     * speeding up as it goes.
     */
    public Animator prepareUnrevealAnimator(float cx, float cy) {
        int initialRadius = getEnclosingCircleRadius(getView(), (int) cx, (int) cy);
        Animator anim =
                ViewAnimationUtils.createCircularReveal(getView(), (int) cx, (int) cy, initialRadius, 0);
        anim.setInterpolator(new AccelerateInterpolator(2));
        anim.setDuration(400);
        return anim;
    }

    /**
     * Takes the largest distance from the centre to any of the four corners, so the starting
     * circle covers the whole view. The centre is shifted by the view's left and top and the
     * corners use the same parent coordinates. For a view at 0,0 sized 1080 by 1920 with centre
     * 540,100, the top corners are 549 away and the bottom corners 1898, so 1898 is returned.
     */
    private int getEnclosingCircleRadius(View v, int cx, int cy) {
        int realCenterX = cx + v.getLeft();
        int realCenterY = cy + v.getTop();

        //finding distance to corners of view (to have enclosing circle)
        int distanceTopLeft = (int) Math.hypot(realCenterX - v.getLeft(), realCenterY - v.getTop());
        int distanceTopRight = (int) Math.hypot(v.getRight() - realCenterX, realCenterY - v.getTop());
        int distanceBottomLeft = (int) Math.hypot(realCenterX - v.getLeft(), v.getBottom() - realCenterY);
        int distanceBottomRight = (int) Math.hypot(v.getRight() - realCenterX, v.getBottom() - realCenterY);

        Integer[] distances = {distanceTopLeft, distanceTopRight, distanceBottomLeft, distanceBottomRight};
        return Collections.max(Arrays.asList(distances));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones the recreation branch of onCreateView reads back;
        // isStartWithoutAnimation is not among them.
        outState.putBoolean("key_exit_without_animation", exitWitoutAnimation);
        outState.putInt("edit_mode", editMode);
        outState.putString("country_code", countryCode);
        outState.putString("time_zone_id", timeZoneId);
        outState.putString("current_place_name", currentPlaceName);
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
    }

    /**
     * Returns the place field to typing state: the offset label and add button are hidden and any
     * ", country" suffix is removed. For text made only of commas, split returns an empty array,
     * the index throws, and the catch keeps the full text.
     */
    private void activateAutocompleteView() {
        textViewOffset.setVisibility(View.GONE);
        String placeString = autoCompView.getText().toString();
        try {
            placeString = autoCompView.getText().toString().split(",")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        autoCompView.setText(placeString);

        buttonAdd.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails unless the host activity implements InterfaceFragmentAddOffice; the add
        // button and the delayed close callback both use this reference.
        interfaceFragmentAddOffice = (InterfaceFragmentAddOffice) getActivity();

        Methods.showToolbarTitle((AppCompatActivity) getActivity(), R.string.add_place);
        Methods.hideToolbarTitleLogo((AppCompatActivity) getActivity());
        Methods.showUpButton((AppCompatActivity) getActivity(), true);
        //places autocomplete preperation

        autoCompView.setThreshold(0);
        // The adapter inflates the white suggestion row layout and fills the item text view inside
        // it.
        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), R.layout.list_item_city_autocomplete_white, R.id.autocompleteview_item);
        autoCompView.setAdapter(placesAutoCompleteAdapter);
        // Focusing the place field always switches to mode 1 and hides the offset and button until
        // a new suggestion is chosen, so a place is only confirmed by choosing from the list.
        autoCompView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dividerPlace.setBackgroundColor(getResources().getColor(R.color.orange));
                    activateAutocompleteView();
                    editMode = 1;
                } else {
                    dividerPlace.setBackgroundColor(getResources().getColor(R.color.gray_divider));
                }
            }
        });

        autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the last row is the extra footer item
                if (position != placesAutoCompleteAdapter.getCount() - 1) {
                    // Every value for the Office is copied from the chosen result here, so
                    // choosing a suggestion is the only way in this code to set the time zone,
                    // country code and coordinates for a new place.
                    editMode = 0;
                    Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                    timeZoneId = placesAutoCompleteAdapter.getPlaceResults().get(position).getTimeZoneId();
                    countryCode = placesAutoCompleteAdapter.getPlaceResults().get(position).getCountryCode();
                    latitude = placesAutoCompleteAdapter.getPlaceResults().get(position).getLatitude();
                    longitude = placesAutoCompleteAdapter.getPlaceResults().get(position).getLongitude();
                    // By this point the field holds the chosen suggestion's text; its first
                    // comma-separated part is joined with the country code, so "Paris" and "FR"
                    // give "Paris, FR".
                    autoCompView.setText(autoCompView.getText().toString().split(",")[0] + ", " + countryCode);
                    int offSetMilliseconds = DateTimeZone.forID(timeZoneId).getOffset(null);
                    int offSetInt = offSetMilliseconds / 1000;
                    if (offSetInt >= 0) {
                        textViewOffset.setText("UTC+" + Methods.getStringFromOffset(offSetInt));
                    } else {
                        textViewOffset.setText("UTC" + Methods.getStringFromOffset(offSetInt));
                    }
                    textViewOffset.setVisibility(View.VISIBLE);
                    buttonAdd.setVisibility(View.VISIBLE);

                    // Moving focus to the hidden holder takes it off the place field, which turns
                    // that divider grey without passing through mode 1.
                    forFocus.requestFocus();
                }
            }
        });
        // The floating button and the share and overflow icons are hidden while this screen is
        // shown; the close paths bring them back.
        interfaceFragmentAddOffice.onShowFloatingButton(false);
        ((ActivityMain) getActivity()).showOverFlowIcon(false);
        ((ActivityMain) getActivity()).showShareIcon(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the add button each time the screen comes back, since a completed add leaves
        // wasClicked true.
        wasClicked=false;

        // Restores the screen for the saved mode, which matters after recreation because
        // visibility and focus are not kept by this class on their own.
        switch (editMode) {
            case -1:
                autoCompView.requestFocus();
                Keyboard.showKeyboard(autoCompView);
                break;
            case 0:
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                textViewOffset.setVisibility(View.VISIBLE);
                buttonAdd.setVisibility(View.VISIBLE);
                forFocus.requestFocus();
                break;
            case 1:
                textViewOffset.setVisibility(View.GONE);
                // Starts as null so that, if the split throws, the field is set from null rather
                // than keeping the suffix.
                String placeString = null;
                try {
                    placeString = autoCompView.getText().toString().split(",")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                autoCompView.setText(placeString);

                buttonAdd.setVisibility(View.GONE);
                autoCompView.requestFocus();
                // Puts the cursor after the trimmed text so typing continues the place name.
                autoCompView.setSelection(autoCompView.getText().length());
                break;
            case 2:
                Keyboard.showKeyboard(editTextOfficeName);
                break;
            case 3:
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                textViewOffset.setVisibility(View.VISIBLE);
                // In edit mode the place is fixed: the field cannot take focus and the offset
                // label no longer reopens it, so only the name can change.
                autoCompView.setFocusable(false);
                textViewOffset.setOnClickListener(null);
                buttonAdd.setVisibility(View.VISIBLE);
                Keyboard.showKeyboard(editTextOfficeName);
                buttonAdd.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        Analytics.sendScreenToDefaultTracker(getActivity(), Analytics.Screens.ADD_PLACE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the argument-free factory sets this flag; leaving that screen changes the toolbar
        // title to the new event string.
        if(isStartWithoutAnimation) {
            Methods.showToolbarTitle((AppCompatActivity) getActivity(), R.string.new_event);
        }
    }

    @Override
    public void onLocationReturned(int code, String message) {
        // when location is obtained successfully
        if (code == 200) {

            String address = autoCompView.getText().toString();

        } else {
            // A failed lookup clears the place field and shows a long toast.
            autoCompView.setText("");
            Toast t = Toast.makeText(getActivity(), R.string.obtaining_location_failed,
                    Toast.LENGTH_LONG);
            t.show();
        }

    }

    /**
     * Called by the second showFragment before committing; the add button reads the value to
     * choose between unrevealFragment and exitWitoutAnimation.
     */
    public void setExitWithoutAnimation(boolean noAnimation) {
        exitWitoutAnimation = noAnimation;
    }

    public boolean getExitWitoutAnimation() {
        return exitWitoutAnimation;
    }


    /**
     * Serves place suggestions for the autocomplete field: the filter fetches results off the UI
     * thread and publishResults swaps in the new list, which getCount, getItem and getView then
     * read. When there are results one extra footer row follows them, drawn differently and left
     * unselectable by the item click listener.
     */
    private class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        /**
         * Replaced as a whole by publishResults rather than changed in place; the fragment's item
         * click listener reads it by position.
         */
        private ArrayList<AutoCompletePlaces.PlaceResult> placeResults;

        public ArrayList<AutoCompletePlaces.PlaceResult> getPlaceResults() {
            return placeResults;
        }

        public PlacesAutoCompleteAdapter(Context context, int resource, int textViewResourceId) {
            super(context,resource,textViewResourceId);
        }

        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);


        }

        @Override
        public int getCount() {
            // One extra footer row is counted whenever there are results, so 3 results give 4
            // rows, and no results give 0 so no footer shows on its own.
            return placeResults != null && placeResults.size() > 0 ? placeResults.size()+1 : 0;
        }

        @Override
        public String getItem(int index) {
            if (placeResults != null && placeResults.size() > 0) {
                // The footer index, equal to the list size, maps to an empty string; every other
                // index gives the place text shown and put into the field when clicked.
                return index==placeResults.size()?"": placeResults.get(index).getPlace();
            }
            return "";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so each branch below must set both row parts and the
            // background, or a footer look could carry over to a normal row.
            if (convertView == null) {
                convertView = super.getView(position, convertView, parent);
            }
            // The footer row shows its second part on a grey background and returns before any
            // offset is computed.
            if (position == getCount()-1) {
                if(convertView!=null) {

                    RelativeLayout relativeLayoutRow2 = (RelativeLayout) convertView.findViewById(R.id.relativelayout_row2);
                    LinearLayout linearLayoutRow1 = (LinearLayout) convertView.findViewById(R.id.linearlayout_row1);

                    linearLayoutRow1.setVisibility(View.GONE);
                    relativeLayoutRow2.setVisibility(View.VISIBLE);
                    LinearLayout linearLayoutRootView = (LinearLayout) convertView.findViewById(R.id.linearlayout_rootview);
                    linearLayoutRootView.setBackgroundColor(getResources().getColor(R.color.gray_back));
                    return convertView;
                }
            }else {

                if(convertView!=null) {

                    RelativeLayout relativeLayoutRow2 = (RelativeLayout) convertView.findViewById(R.id.relativelayout_row2);
                    LinearLayout linearLayoutRow1 = (LinearLayout) convertView.findViewById(R.id.linearlayout_row1);

                    linearLayoutRow1.setVisibility(View.VISIBLE);
                    relativeLayoutRow2.setVisibility(View.GONE);
                    LinearLayout linearLayoutRootView = (LinearLayout) convertView.findViewById(R.id.linearlayout_rootview);
                    linearLayoutRootView.setBackgroundColor(getResources().getColor(R.color.white));
                }

            }
            // This line dereferences convertView, so rows rely on the non-null view obtained
            // above.
            TextViewBlackGrey autoCompleteView = (TextViewBlackGrey) convertView.findViewById(R.id.autocompleteview_item);
            if(position==getCount()-1){
                autoCompleteView.setText("");
            }else {
                autoCompleteView.setText(getItem(position));
            }
            TextView orangeTextView = (TextView) convertView.findViewById(R.id.textview_orange);
            // Left at 0 if the zone lookup throws, for example for an id Joda does not know, so
            // such a row shows the label for a zero offset.
            int offSetMilliseconds=0;
            try {
                offSetMilliseconds = DateTimeZone.forID(placeResults.get(position).getTimeZoneId()).getOffset(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int offSetInt = offSetMilliseconds / 1000;
            String offSetString = Methods.getStringFromOffset(offSetInt);
            // A zero offset gets a plus sign here as in the item click and edit paths.
            if (offSetInt >= 0) {
                orangeTextView.setText("UTC+" + offSetString);
            } else {
                orangeTextView.setText("UTC" + offSetString);
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // Runs on a worker thread; the results are handed to publishResults, which
                    // replaces the list read by getCount and getView on the UI thread.
                    if (constraint != null) {
                        // Fetches suggestions for the typed text; a null constraint leaves values
                        // null and count 0.
                        ArrayList<AutoCompletePlaces.PlaceResult> results = AutoCompletePlaces.autocomplete(getActivity(), constraint.toString(), false);
                        // Assign the data to the FilterResults
                        filterResults.values = results;
                        filterResults.count = results.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null) {
                        if (results.values != null) {
                            // The previous list is kept when no values come back, so the rows stay
                            // as they were until the next filter returns a list.
                            placeResults = (ArrayList<AutoCompletePlaces.PlaceResult>) results.values;
                        }
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }};
            return filter;
        }
    }


}
