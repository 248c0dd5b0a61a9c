package com.sellevel.Shift;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Runs getLocation on ActivityMain only when the fine location permission is held, otherwise asks
 * for it.
 */
final class ActivityMainPermissionsDispatcher {

  /**
   * The result callback dispatches on this code, so no other permission request in ActivityMain
   * may use 0.
   */
  private static final int REQUEST_GETLOCATION = 0;

  private static final String[] PERMISSION_GETLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private ActivityMainPermissionsDispatcher() {
  }

  /**
   * If the permission is already held, getLocation runs at once; otherwise it runs later, and only
   * if the user grants it.
   */
  static void getLocationWithCheck(ActivityMain target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
      target.getLocation();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
    }
  }

  /**
   * Must be called from the activity's onRequestPermissionsResult; unknown request codes are
   * ignored.
   */
  static void onRequestPermissionsResult(ActivityMain target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETLOCATION:
        // Below target SDK 23 a reported grant is not relied upon; the permission is checked
        // directly and nothing runs if it is missing.
        if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION) ) {
          return;
        }
        // The action runs only if every requested permission was granted; a denial does nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getLocation();
        }
        break;
    }
  }
}
