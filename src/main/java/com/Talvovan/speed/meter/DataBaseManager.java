/*
 * Reads and writes the MonthlyDataSaved table that DataBaseHelper creates, with one row per date
 * string and mobile, Wi-Fi and total usage stored as text. Every public method opens the database,
 * does one query or change, and closes it again in the same call, so callers hold no connection
 * between calls. Most errors are logged and the method returns whatever it has gathered so far,
 * often an empty list or 0.0. The list getters read columns by position: 1 is the date, 2 mobile,
 * 3 Wi-Fi and 4 total, after the id in column 0. That makes them depend on the column order in
 * DataBaseHelper.onCreate.
 */
package com.Talvovan.speed.meter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManager {
    private SQLiteDatabase db;
    private Context context;
    private DataBaseHelper helper;

    SharedPreferences preferences1;
    SharedPreferences.Editor edit;


    public DataBaseManager(Context context) {
        this.context = context;
        helper = new DataBaseHelper(this.context);
    }

    /**
     * Failures are swallowed here, so a failed open only shows up later as an exception in the
     * calling method.
     */
    private void openDataBase() {
        try {
            this.db = this.helper.getWritableDatabase();
        } catch (Exception ee) {
        }
    }

    private void closeDataBase() {
        try {
            this.db.close();
        } catch (Exception ee) {
        }
    }


    /* Update the MonthlyDataSaved row of the given date */
    public void UpdateDB(String date, String mobile, String wifi, String total) {
        openDataBase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Mobile_data_used", mobile);
            contentValues.put("Wifi_data_used", wifi);
            contentValues.put("total_data_used", total);
            this.db.update("MonthlyDataSaved", contentValues, "date_of_month = ?", new String[]{date});
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
    }

    /* Update the total of the MonthlyDataSaved row of the given date */
    public void UpdateDB_2(String date, String total) {
        openDataBase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("total_data_used", total);
            this.db.update("MonthlyDataSaved", contentValues, "date_of_month = ?", new String[]{date});
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
    }

    /*Insert Dates to DataBase*/
    public void insertNumber(String day, String mobile, String wifi, String total) {
        openDataBase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("date_of_month", day);
            contentValues.put("Mobile_data_used", mobile);
            contentValues.put("Wifi_data_used", wifi);
            contentValues.put("total_data_used", total);
            this.db.insert("MonthlyDataSaved", null, contentValues);
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
    }

    /*Delete all rows from the table*/
    public boolean deleteTable(Context context) {
        openDataBase();
        // Removes the rows but keeps the table, so later inserts need no schema change.
        this.db.execSQL("delete from " + "MonthlyDataSaved");
        closeDataBase();
        return true;
    }

    /*Get All Days From Data Base*/
    public List<String> getAllDays() {
        openDataBase();
        List<String> daysDB = new ArrayList<>();
        try {
            Cursor cursor = this.db.rawQuery("select * from MonthlyDataSaved",
                    null);

            // The lists line up by index, since every getter reads the same unfiltered query in
            // table order; position i in getAllDays belongs to position i in the usage lists.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                daysDB.add(cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
        return daysDB;
    }

    /*Get Mobile Data Used Days From Data Base*/
    public List<Double> getmobiledata() {
        openDataBase();
        List<Double> mobileDB = new ArrayList<>();

        try {
            Cursor cursor = this.db.rawQuery("select * from MonthlyDataSaved", null);

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // The usage columns are text; getDouble lets SQLite turn the stored string into a
                // number.
                mobileDB.add(cursor.getDouble(2));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
        return mobileDB;
    }

    /*Get Total Data Used Days From Data Base*/
    public List<Double> getTotal() {
        openDataBase();
        List<Double> TotalDB = new ArrayList<>();

        try {
            Cursor cursor = this.db.rawQuery("select * from MonthlyDataSaved", null);

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                TotalDB.add(cursor.getDouble(4));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
        return TotalDB;
    }

    /*Get Wifi Data Used Days From Data Base*/
    public List<Double> getwifiData() {
        openDataBase();
        List<Double> wifiDB = new ArrayList<>();
        try {
            Cursor cursor = this.db.rawQuery("select * from MonthlyDataSaved", null);

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                wifiDB.add(cursor.getDouble(3));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
        return wifiDB;
    }

    /*Get Wifi Data Used From Data Base on base of current date*/
    public Double getwifiDatafromcurrentdate(String currentdate) {
        openDataBase();
        double wifiDB = 0.0D;
        try {
            Cursor cursor = this.db.rawQuery("SELECT * from MonthlyDataSaved WHERE date_of_month  = ?", new String[]{currentdate});


            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                wifiDB = cursor.getDouble(3);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
        return wifiDB;
    }

    /*Get Mobile Data Used From Data Base on base of current date*/
    public Double getmobileDatafromcurrentdate(String currentdate) {
        openDataBase();
        double mobileDB = 0;
        try {
            Cursor cursor = this.db.rawQuery("SELECT * from MonthlyDataSaved WHERE date_of_month  = ?", new String[]{currentdate});

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                mobileDB = cursor.getDouble(2);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception err) {
            Log.e("exception", err.getMessage());
        } finally {
            closeDataBase();
        }
        return mobileDB;
    }
}
