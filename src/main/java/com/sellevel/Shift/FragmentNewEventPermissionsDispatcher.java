/*
 * Runs the calendar operations of FragmentNewEvent only once the matching calendar permission is
 * held, and asks for the permission otherwise. Each WithCheck method calls the target at once when
 * the permission is granted, or requests it under its own request code.
 * onRequestPermissionsResult, to which the fragment must forward its results, maps the code back
 * and calls the same operation if the grant succeeded. Adding an event needs WRITE_CALENDAR; both
 * reading operations need READ_CALENDAR.
 */
package com.sellevel.Shift;

import permissions.dispatcher.PermissionUtils;

final class FragmentNewEventPermissionsDispatcher {

  /**
   * Each operation has its own code so a result goes back to the operation that asked, even though
   * the two reading operations share a permission.
   */
  private static final int REQUEST_ADDTOCALENDAR = 2;

  private static final int REQUEST_GETCALENDAREVENTS = 3;

  private static final int REQUEST_GETCALENDARS = 4;

  private static final String[] PERMISSION_ADDTOCALENDAR = new String[] {"android.permission.WRITE_CALENDAR"};

  private static final String[] PERMISSION_GETCALENDAREVENTS = new String[] {"android.permission.READ_CALENDAR"};

  private static final String[] PERMISSION_GETCALENDARS = new String[] {"android.permission.READ_CALENDAR"};

  private FragmentNewEventPermissionsDispatcher() {
  }

  static void addToCalendarWithCheck(FragmentNewEvent target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ADDTOCALENDAR)) {
      target.addToCalendar();
    } else {
      target.requestPermissions(PERMISSION_ADDTOCALENDAR, REQUEST_ADDTOCALENDAR);
    }
  }

  static void getCalendarEventsWithCheck(FragmentNewEvent target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETCALENDAREVENTS)) {
      target.getCalendarEvents();
    } else {
      target.requestPermissions(PERMISSION_GETCALENDAREVENTS, REQUEST_GETCALENDAREVENTS);
    }
  }

  static void getCalendarsWithCheck(FragmentNewEvent target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETCALENDARS)) {
      target.getCalendars();
    } else {
      target.requestPermissions(PERMISSION_GETCALENDARS, REQUEST_GETCALENDARS);
    }
  }

  static void onRequestPermissionsResult(FragmentNewEvent target, int requestCode, int[] grantResults) {
    // Codes not listed here match no case and are ignored.
    switch (requestCode) {
      case REQUEST_ADDTOCALENDAR:
        // Below target API 23, permissions are settled at install time, so the live check decides:
        // if the permission is missing, the call returns without running the operation.
        if (target.getActivity().getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ADDTOCALENDAR) ) {
          return;
        }
        // verifyPermissions must find every result granted; after a denial nothing runs and
        // nothing more is done.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.addToCalendar();
        }
        break;
      case REQUEST_GETCALENDAREVENTS:
        if (target.getActivity().getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETCALENDAREVENTS) ) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getCalendarEvents();
        }
        break;
      case REQUEST_GETCALENDARS:
        if (target.getActivity().getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETCALENDARS) ) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getCalendars();
        }
        break;
    }
  }
}
