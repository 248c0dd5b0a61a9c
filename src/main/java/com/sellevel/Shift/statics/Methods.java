/*
 * Static utilities used across screens. They build user-agent and version strings from the package
 * info and show a Toast from a background thread. They also style Snackbars and the action bar,
 * parse "lat,lng" strings, format an offset given in seconds as hours and minutes, and match text
 * against a case-insensitive regex. The action-bar helpers wrap each call in a catch, so an
 * activity without a support action bar only prints a stack trace.
 */
package com.sellevel.Shift.statics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.sellevel.Shift.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import timber.log.Timber;

public class Methods {

    private Methods(){}

    public static String getFullUserAgent(Context context){
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            int number = pInfo.versionCode;
            version = "ShiftAndroid " + version + "." + number;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "ShiftAndroid ";
            Timber.e("couldn't obtain app version");
        }
        return version;
    }

    /**
     * Starts a new thread with its own Looper so Toast can run off the main thread; the Looper
     * quits once the toast has shown, so the thread ends.
     */
    public static synchronized void showToastFromBgThread(final Context context, final String stringResource){
        try {
            new Thread() {
                public void run() {
                    Looper.prepare();
                    // stringResource is the message text itself, not a resource id.
                    Toast.makeText(context, stringResource, Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // quitSafely lets messages already due finish before loop() returns
                            // and the thread ends.
                            Looper.myLooper().quitSafely();
                        }
                    }, 3500);
                    Looper.loop();
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Makes the action text and message white and the background orange. The message view is found
     * by the support library's snackbar_text id, and there is no catch, so any failure there
     * reaches the caller.
     */
    public static void styleSnackbar(Context context,Snackbar snackbar){
        snackbar.setActionTextColor(context.getResources().getColor(R.color.white));

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));

    }

    /**
     * Splits on the comma and parses both halves, so "52.5,13.4" gives LatLng(52.5, 13.4). A null
     * string, a missing second half or a non-number is caught and yields null, so callers must
     * check the result. Anything after a second comma is ignored.
     */
    public static LatLng getLatLngFromStringLatLng(String stringLatLng){
        LatLng latLng = null;
        try {
            String[] latLngArray = stringLatLng.split(",");
            double lat = Double.parseDouble(latLngArray[0]);
            double lng = Double.parseDouble(latLngArray[1]);
            latLng = new LatLng(lat, lng);
        }catch (Exception e){
            Timber.e("stringLatLng was null");
        }
        return latLng;

    }

    /**
     * The offset is in seconds; normalizing turns 19800 into 5 hours 30 minutes, printed "05:30",
     * and -12600 into "-03:30". Leftover seconds are dropped.
     */
    public static String getStringFromOffset(int offset) {
        String stringOffset;
        PeriodFormatter myFormat = new PeriodFormatterBuilder()
                .printZeroAlways().minimumPrintedDigits(2) // gives the '07'
                .appendHours().appendSeparator(":").printZeroAlways()
                .minimumPrintedDigits(2).appendMinutes().toFormatter();
        Period period = Period.seconds(Math.abs(offset))
                .normalizedStandard();
        stringOffset = (offset < 0 ? "-" : "") + myFormat.print(period);
        return stringOffset;
    }

    /**
     * A resId of 0 clears the title, which showToolbarTitleLogo uses so that only the logo shows.
     */
    public static void showToolbarTitle(AppCompatActivity appCompatActivity, int resIdTitle){
        try{
            if (resIdTitle!=0){
                appCompatActivity.getSupportActionBar()
                        .setTitle(appCompatActivity.getResources().getString(resIdTitle));
            } else {
                appCompatActivity.getSupportActionBar().setTitle("");

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showToolbarTitleLogo(AppCompatActivity appCompatActivity){

        try{
            appCompatActivity.getSupportActionBar().setIcon(R.drawable.navbar_logo);
            Methods.showToolbarTitle(appCompatActivity,0);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void hideToolbarTitleLogo(AppCompatActivity appCompatActivity){
       try{
           appCompatActivity.getSupportActionBar().setIcon(null);
       }catch (Exception e){
           e.printStackTrace();
       }

    }

    public static void showUpButton(AppCompatActivity appCompatActivity, boolean visible){
        try{
            appCompatActivity.getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(visible);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes only the up icon; showUpButton decides whether it is shown.
     */
    public static void setUpButtonIcon(AppCompatActivity appCompatActivity){
        try{
           appCompatActivity.getSupportActionBar()
                   .setHomeAsUpIndicator(R.drawable.global_nav_back);
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Get a string with app version and build, like 1.3.2.1
     * @return a string with app version and build
     */
    public static String getApplicationVersion(Context context){
        // Returned as an empty string if the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            int number = pInfo.versionCode;
            version = version + "." + number;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Timber.e("couldn't obtain app version");
        }
        return version;
    }

    /**
     * The pattern must match the whole string, ignoring case, so "[a-z]+" matches "Shift" but not
     * "Shift 2". The pattern is compiled on each call, and an invalid one throws
     * PatternSyntaxException.
     */
    public static boolean isEmailRegexMatching(String stringToMatch,String stringRegex){
        Pattern patt = Pattern.compile(stringRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patt.matcher(stringToMatch);
        return matcher.matches();
    }




}
