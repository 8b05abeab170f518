/*
 * Defines the local SQLite schema for four tables in one database file, and holds the table and
 * column names in nested classes so that VolunteerDBUtil can build its queries from them. Android
 * calls onCreate when the file is first created, and onUpgrade when DB_VERSION is higher than the
 * stored version. onUpgrade drops all four tables and rebuilds them through onCreate, so any rows
 * cached locally are discarded.
 */
package com.belnovex.volunteer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VolunteerSQLite extends SQLiteOpenHelper {

    public static final String DB_NAME = "VOLUNTEER_DB.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes all four tables.
     */
    public static final int DB_VERSION = 1;

    public VolunteerSQLite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The street, cmt and activity-type ids are integer primary keys, so inserting an id that
        // already exists fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Street.STREET_TABLE_NAME +" (" +
                Street.STREET_ID+" integer primary key, " +
                Street.STREET_NAME+" varchar(100)" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Cmt.CMT_TABLE_NAME + " (" +
                Cmt.CMT_ID+" integer primary key, " +
                Cmt.CMT_NAME+" varchar(100), " +
                Cmt.STREET_ID+" integer" +
                ")");
        // Every content column is varchar, including cmt_id, which selectCont compares against a
        // string bind argument.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Cont.CONT_TABLE_NAME + " (" +
                Cont.CONT_ID+" varchar(100), " +
                Cont.CONT_NAME+" varchar(100), " +
                Cont.CMT_ID + " varchar(100)" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ActType.TYPE_TABLE_NAME +" (" +
                ActType.TYPE_ID+" integer primary key, " +
                ActType.TYPE_NAME+" varchar(100)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Street.STREET_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Cmt.CMT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ActType.TYPE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Cont.CONT_TABLE_NAME);
        // After the drop the tables are recreated empty, and they must be refilled, for example
        // through the insertAll methods.
        onCreate(db);
    }

    /**
     * 地区表
     */
    public class Street{
        public static final String STREET_TABLE_NAME     = "STREET_TB";
        public static final String STREET_ID             = "street_id";
        public static final String STREET_NAME           = "street_name";
    }

    /**
     * 小区表
     */
    public class Cmt{
        public static final String CMT_TABLE_NAME     = "CMT_TB";
        public static final String CMT_ID             = "cmt_id";
        public static final String CMT_NAME           = "cmt_name";
        /**
         * Holds the street_id of the street row a cmt row belongs to. No foreign key is declared,
         * so the link is not enforced.
         */
        public static final String STREET_ID          = "street_id";
    }


    public class Cont {
        /**
         * The table and two of its columns are named in upper case while cmt_id is lower case.
         * SQLite matches identifiers without regard to case, so queries written either way reach
         * the same columns.
         */
        public static final String CONT_TABLE_NAME    = "CONT_TABLE_NAME";
        public static final String CONT_ID            = "CONT_ID";
        public static final String CONT_NAME          = "CONT_NAME";
        public static final String CMT_ID             = "cmt_id";
    }


    /**
     * 活动类型表
     */
    public class ActType{
        public static final String TYPE_TABLE_NAME     = "ACT_TYPE_TB";
        public static final String TYPE_ID             = "act_type_id";
        public static final String TYPE_NAME           = "act_type_name";
    }

}
