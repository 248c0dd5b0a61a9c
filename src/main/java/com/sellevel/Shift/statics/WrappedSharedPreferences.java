/*
 * Stores and reads a public token, name, email and two boolean display flags in one private
 * SharedPreferences file. Every setter writes with commit, so the value is on disk when the call
 * returns. Getters supply defaults when nothing is stored: "" for strings and true for flags.
 * setEmail reads the stored email before writing so it can call CrashlyticsShift.sendSignUp when
 * the value changes.
 */
package com.sellevel.Shift.statics;

import android.content.Context;
import android.content.SharedPreferences;

public class WrappedSharedPreferences {
	
	private static final String PREFERENCES_NAME = "preferences";

	private WrappedSharedPreferences(){
		// static class
	}

	private static synchronized SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(WrappedSharedPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE); 
	}
	
	public static synchronized String getPublicToken(Context context){
		return WrappedSharedPreferences.getPrefs(context).getString("public_token", "");
	}

	public static synchronized void setPublicToken (Context context, String publicToken){
		WrappedSharedPreferences.getPrefs(context).edit().putString("public_token", publicToken).commit();
	}

	public static synchronized String getName(Context context){
		return WrappedSharedPreferences.getPrefs(context).getString("name", "");
	}

	public static synchronized void setName (Context context, String name){
		WrappedSharedPreferences.getPrefs(context).edit().putString("name", name).commit();
	}

	public static synchronized String getEmail(Context context){
		return WrappedSharedPreferences.getPrefs(context).getString("email", "");
	}

	public static synchronized void setEmail (Context context, String email){
		// The first non-empty email always differs from the "" default, so the call happens on
		// first save; a null email also differs.
		if (!WrappedSharedPreferences.getEmail(context).equals(email)) {
			CrashlyticsShift.sendSignUp();
		}
		WrappedSharedPreferences.getPrefs(context).edit().putString("email", email).commit();
	}

	/**
	 * Only the token is reset to ""; name, email and both flags stay stored.
	 */
	public static synchronized void clear(Context context){
		WrappedSharedPreferences.setPublicToken(context, "");
	}

	/**
	 * Unlike the other accessors this setter is not synchronized, though commit still writes
	 * before returning.
	 */
	public static void setShowCurrentLocation(Context context, boolean showLocation) {
		WrappedSharedPreferences.getPrefs(context).edit().putBoolean("current_location", showLocation).commit();
	}

	public static synchronized boolean getShowCurrentLocation(Context context) {
		return WrappedSharedPreferences.getPrefs(context).getBoolean("current_location", true);
	}

	public static synchronized boolean getSortByTimezone(Context context) {
		return WrappedSharedPreferences.getPrefs(context).getBoolean("sort_by_timezone", true);
	}

	public static void setSortByTimezone(Context context, boolean sortByTimezone) {
		WrappedSharedPreferences.getPrefs(context).edit().putBoolean("sort_by_timezone", sortByTimezone).commit();
	}

}
