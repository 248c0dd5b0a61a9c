/*
 * OrmLite SQLite helper that owns the schema for three tables, mapped from Office, MyCalendar and
 * OfficeTimezone, under a fixed name and version. onCreate builds the tables. onUpgrade drops all
 * three and then calls onCreate, so raising the version discards stored data. recreateDatabase
 * does the same drop and create on demand through the helper's own connection source. The DAO
 * getters build each DAO on first use and cache it in a field.
 */
package com.sellevel.Shift.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sellevel.Shift.Office;
import com.sellevel.Shift.OfficeTimezone;
import com.sellevel.Shift.transports.MyCalendar;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Database helper
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed with DATABASE_VERSION to the superclass, which compares the version with the one
     * stored on disk to choose between onCreate and onUpgrade.
     */
    private static final String DATABASE_NAME = "shift_database1";
    /**
     * Raising this value runs onUpgrade on existing installs, which wipes all three tables.
     */
    private static final int DATABASE_VERSION = 4;


    /**
     * Cached DAOs, null until their getter first runs; if getDao fails the field stays null and
     * the next call tries again.
     */
    private Dao<Office, Integer> officeDao = null;
    private Dao<OfficeTimezone, Integer> officeTimeZoneDao = null;
    private Dao<MyCalendar, Integer> unselectedCalendarsDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable
     * statements here to create the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        Timber.d("oncreate in database called");
        // Each table has its own try, so a failure creating one table is printed and the remaining
        // tables are still created.
        try {
            TableUtils.createTable(connectionSource, Office.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTable(connectionSource, MyCalendar.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTable(connectionSource, OfficeTimezone.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * This is called when your application is upgraded and it has a higher version number. It drops
     * all tables and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The third argument true tells OrmLite to ignore drop errors, such as a table that was
        // never created.
        try {

            TableUtils.dropTable(connectionSource, Office.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(connectionSource, OfficeTimezone.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(connectionSource, MyCalendar.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Recreating only after all three drops leaves every table empty with the current schema.
        onCreate(db, connectionSource);
    }

    /**
     * Drops and recreates the database tables.
     */
    public void recreateDatabase() {
        // Uses the helper's own connection source, so callers need no upgrade callback; each table
        // is dropped and then recreated straight away, giving the same end state as onUpgrade.
        ConnectionSource connectionSource = getConnectionSource();

        try {
            TableUtils.dropTable(connectionSource, Office.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTable(connectionSource, Office.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(connectionSource, OfficeTimezone.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTable(connectionSource, OfficeTimezone.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        try {
            TableUtils.dropTable(connectionSource, MyCalendar.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTable(connectionSource, MyCalendar.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns null when getDao fails, so callers must cope with a null DAO.
     */
    public Dao<Office, Integer> getOfficeDao() {
        if (officeDao == null) {
            try {
                officeDao = getDao(Office.class);
            } catch (SQLException e) {
                Timber.e(e, "Cannot get dao");
            }
        }
        return officeDao;
    }

    public Dao<OfficeTimezone, Integer> getOfficeTimeZoneDao() {
        if (officeTimeZoneDao == null) {
            try {
                officeTimeZoneDao = getDao(OfficeTimezone.class);
            } catch (SQLException e) {
                Timber.e(e, "Cannot get dao");
            }
        }
        return officeTimeZoneDao;
    }

    /**
     * This DAO maps MyCalendar; the store keeps the calendars marked unselected in this table.
     */
    public Dao<MyCalendar, Integer> getUnselectedCalendarsDao() {
        if (unselectedCalendarsDao == null) {
            try {
                unselectedCalendarsDao = getDao(MyCalendar.class);
            } catch (SQLException e) {
                Timber.e(e, "Cannot get dao");
            }
        }
        return unselectedCalendarsDao;
    }
}
