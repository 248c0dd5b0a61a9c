/*
 * Process-wide store built on DatabaseHelper for offices, a single office timezone and the set of
 * unselected calendars. init must run before getInstance, which otherwise returns null; only the
 * first init creates the instance, and later contexts are ignored. The constructor fetches the
 * three DAOs once, and every method reuses them. Each operation catches its exceptions and prints
 * them, so failures show up as null returns or silent no-ops, never thrown errors. The timezone
 * and calendar tables are written as replace-all sets: every row with id >= 0 is deleted before
 * new rows go in.
 */
package com.sellevel.Shift.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sellevel.Shift.Office;
import com.sellevel.Shift.OfficeTimezone;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.MyCalendar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SinglettonDatabase {
    // context
    private final Context context;
    // helper
    private DatabaseHelper helper;
    // dao
    private final Dao<Office, Integer> daoOffice;
    private static SinglettonDatabase instance = null;
    private final Dao<OfficeTimezone, Integer> daoOfficeTimezone;
    private final Dao<MyCalendar, Integer> daoUnselectedCalendar;

    public static void init(Context ctx){
        if(null==instance){
            instance = new SinglettonDatabase(ctx);
        }
    }
    public static SinglettonDatabase getInstance(){
        return instance;
    }

    private SinglettonDatabase(Context context){
        this.context = context;
        helper = new DatabaseHelper(context);
        // These DAOs are fixed for the life of the instance; if the helper returned null, calls on
        // them fail inside each method's try.
        daoOffice = helper.getOfficeDao();
        daoOfficeTimezone = helper.getOfficeTimeZoneDao();
        daoUnselectedCalendar = helper.getUnselectedCalendarsDao();

    }

    public DatabaseHelper getHelper(){
        return helper;
    }

    public void addOffice(Office o) {
        try {
            // createIfNotExists inserts only when no row with the same id exists, so an existing
            // office is left as it is; use updateOffice to change it.
            daoOffice.createIfNotExists(o);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ArrayList<Office> getAllOffices() {
        // Returns null if the query or sort throws, and an empty list for an empty table.
        ArrayList<Office> arrayListOffices = null;
        try{
            arrayListOffices = new ArrayList<>(daoOffice.queryForAll());
            // A stored preference decides the order; without it the list keeps the order the DAO
            // returns.
            if (WrappedSharedPreferences.getSortByTimezone(context)){
                Collections.sort(arrayListOffices, new Comparator<Office>() {
                    @Override
                    public int compare(Office lhs, Office rhs) {
                        // getOffset(null) means the offset at the current instant, so daylight
                        // saving in force now is counted.
                        int o1offset =  DateTimeZone.forID(lhs.getTimeZoneId()).getOffset(null);
                        int o2offset =  DateTimeZone.forID(rhs.getTimeZoneId()).getOffset(null);
                        // Sorts by descending offset: +09:00 (32,400,000 ms) comes before +01:00
                        // (3,600,000 ms), which comes before -05:00; equal offsets return 0, and
                        // Collections.sort keeps their DAO order.
                        return o1offset > o2offset ? -1:o1offset < o2offset ? 1:0;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return arrayListOffices;
    }

    public void deleteOffice(int id) {
        try{
            daoOffice.deleteById(id);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateOffice(Office o) {
        try{
            daoOffice.update(o);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void recreateDatabase() {
        getHelper().recreateDatabase();
    }

    public Office getOfficeWithId(int id) {
        Office office = null;
        try {
            office = daoOffice.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return office;
    }

    /**
     * Compares current offsets, not zone ids, so two different ids at the same offset right now
     * count as already added; requires init to have run.
     */
    public static boolean isTimezoneAlreadyAdded(DateTimeZone dateTimeZoneCurrentLocation) {
        List<Office> offices = SinglettonDatabase.getInstance().getAllOffices();
        boolean isTimeZonePresent = false;
        for(Office office : offices){
            DateTimeZone timezoneFromDatabase = DateTimeZone.forID(office.getTimeZoneId());
            DateTime n = DateTime.now();
            if(dateTimeZoneCurrentLocation.getOffset(n) == timezoneFromDatabase.getOffset(n)){
                isTimeZonePresent = true;
                break;
            }
        }
        return isTimeZonePresent;
    }

    public void addOfficeTimezone(OfficeTimezone officeTimezone) {
        try{
            // Clearing every row first leaves the table holding at most one timezone, which
            // getOfficeTimezone reads back as the first row.
            DeleteBuilder<OfficeTimezone, Integer> db = daoOfficeTimezone.deleteBuilder();
            db.where().ge("id", 0);
            daoOfficeTimezone.delete(db.prepare());
            daoOfficeTimezone.createIfNotExists(officeTimezone);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public OfficeTimezone getOfficeTimezone() {
        List<OfficeTimezone> officeTimezones = null;
        try {
            officeTimezones = daoOfficeTimezone.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the table is empty or the query failed.
        return officeTimezones != null && officeTimezones.size() > 0
                ? officeTimezones.get(0)
                : null;
    }

    public void deleteOfficeTimeZone(int officeTimeZoneId) {
        try{
            daoOfficeTimezone.deleteById(officeTimeZoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUnselectedCalendars(ArrayList<MyCalendar> myCalendars) {
        try{
            DeleteBuilder<MyCalendar, Integer> db = daoUnselectedCalendar.deleteBuilder();
            // Same replace-all pattern as addOfficeTimezone: the whole set is cleared before the
            // new calendars are written.
            db.where().ge("id", 0);
            daoUnselectedCalendar.delete(db.prepare());
            // An empty list simply leaves the table cleared.
            if (myCalendars.size() > 0) {
                for (int i=0; i< myCalendars.size(); i++) {
                    daoUnselectedCalendar.createIfNotExists(myCalendars.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ArrayList<MyCalendar> getUnselectedCalendars() {
        ArrayList<MyCalendar> myCalendars = null;
        try{
            // The cast works only if queryForAll returns an ArrayList; any other list type throws
            // ClassCastException, which is caught here, and null is returned.
            myCalendars = (ArrayList<MyCalendar>) daoUnselectedCalendar.queryForAll();
        }catch (Exception e){
            e.printStackTrace();
        }
        return myCalendars;
    }
}
