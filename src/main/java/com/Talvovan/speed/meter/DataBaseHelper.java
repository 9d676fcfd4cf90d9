package com.Talvovan.speed.meter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table, MonthlyDataSaved. Usage columns are declared text and are read back with getDouble.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /* The Version is the version of the DataBase*/
    private static int version = 1;
    /* Name Is the Data Base Name*/
    private static String name = "DataBaseWah.db";

    public DataBaseHelper(Context context) {
        super(context, name, null, version);
    }


    /* Create the table with the needed columns*/
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + "MonthlyDataSaved ( id integer primary key autoincrement, date_of_month " +
                "text, Mobile_data_used text, Wifi_data_used text " +
                ",  total_data_used text  " + " );");
    }

    /* Drop the existing Table and Create New One*/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored day before the table is recreated.
        db.execSQL("Drop Table " + "MonthlyDataSaved");
        onCreate(db);
    }
}
