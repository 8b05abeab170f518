/*
 * Wraps the writable database from VolunteerSQLite and provides lookups, inserts and deletes for
 * the street, cmt, content and activity-type tables, using the column names held in
 * VolunteerSQLite's nested classes. The constructor opens the database right away, and every
 * method goes through that one handle until close() releases it. Since close() sets the handle to
 * null, no method may be called after it. The methods are synchronized on the instance, so they
 * serialise only calls that share a VolunteerDBUtil; each new instance opens its own helper. The
 * insertAll methods replace a table's whole contents, while insertStreet, insertCmt and
 * insertActType add single rows after checking for an identical one.
 */
package com.belnovex.volunteer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnovex.volunteer.entity.ActTypeInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.ContentInfo;
import com.belnovex.volunteer.entity.StreetInfo;

import java.util.ArrayList;
import java.util.List;

public class VolunteerDBUtil {

    private SQLiteDatabase db;
    private VolunteerSQLite vDb;

    /**
     * The fields are always null in a fresh instance, so both branches always run and the database
     * is opened here.
     */
    public VolunteerDBUtil(Context context){
        if(vDb == null){
            vDb = new VolunteerSQLite(context);
        }
        if(db == null){
            db = vDb.getWritableDatabase();
        }
    }

    /**
     * Closes the database before its helper and clears both fields, so a second call does nothing.
     */
    public void close(){
        if(db != null){
            db.close();
            db = null;
        }
        if(vDb != null){
            vDb.close();
            vDb = null;
        }
    }

    public synchronized List<StreetInfo> selectAllStreet(){
        // The result is null only when the cursor is null. An empty table gives an empty list.
        List<StreetInfo> slist = null;
        Cursor cursor = db.rawQuery("select * from STREET_TB", null);
        if(cursor != null){
            slist = new ArrayList<StreetInfo>();
            while (cursor.moveToNext()){
                int street_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Street.STREET_ID));
                String street_name = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.Street.STREET_NAME));
                Log.d("tag", street_id + "-" + street_name);
                StreetInfo s = new StreetInfo(street_id, street_name);
                slist.add(s);
            }
            cursor.close();
        }
        return slist;
    }

    /**
     * The id is passed as a string bind argument. Only the first matching row is read, and null is
     * returned when nothing matches.
     */
    public synchronized StreetInfo selectStreetById(String streetId){
        StreetInfo street = null;
        Cursor cursor = db.rawQuery("select * from STREET_TB where street_id=?", new String[]{streetId});
        if(cursor != null){
            if(cursor.moveToFirst()){
                int street_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Street.STREET_ID));
                String street_name = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.Street.STREET_NAME));
                Log.d("tag", street_id+"-"+street_name);
                street = new StreetInfo(street_id, street_name);
            }
            cursor.close();
        }
        return street;
    }

    public synchronized List<CmtInfo> selectAllCmt(){
        List<CmtInfo> clist = null;
        Cursor cursor = db.rawQuery("select * from CMT_TB", null);
        if(cursor != null){
            clist = new ArrayList<CmtInfo>();
            while (cursor.moveToNext()){
                int cmt_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Cmt.CMT_ID));
                String cmt_name = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.Cmt.CMT_NAME));
                int street_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Cmt.STREET_ID));
                Log.d("tag", street_id+"-"+cmt_id+"-"+cmt_name);
                CmtInfo c = new CmtInfo(cmt_id, cmt_name, street_id);
                clist.add(c);
            }
            cursor.close();
        }
        return clist;
    }

    /**
     * Same mapping as selectAllCmt, restricted to rows whose street_id equals the bound argument.
     */
    public synchronized List<CmtInfo> selectAllCmtByStreetId(String streetId){
        List<CmtInfo> clist = null;
        Cursor cursor = db.rawQuery("select * from CMT_TB where street_id=?", new String[]{streetId});
        if(cursor != null){
            clist = new ArrayList<CmtInfo>();
            while (cursor.moveToNext()){
                int cmt_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Cmt.CMT_ID));
                String cmt_name = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.Cmt.CMT_NAME));
                int street_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Cmt.STREET_ID));
                Log.d("tag", street_id+"-"+cmt_id+"-"+cmt_name);
                CmtInfo c = new CmtInfo(cmt_id, cmt_name, street_id);
                clist.add(c);
            }
            cursor.close();
        }
        return clist;
    }

    public synchronized List<ContentInfo> selectCont(String cmtId){
        List<ContentInfo> contliset = null;
        // The table name is joined in from the constant, and only the cmt id is a bind argument.
        Cursor cursor = db.rawQuery("select * from "+VolunteerSQLite.Cont.CONT_TABLE_NAME+" where cmt_id=?", new String[]{cmtId});
        if(cursor != null){
            contliset = new ArrayList<ContentInfo>();
            while (cursor.moveToNext()){
                // The content table stores cmt_id as varchar. It is read as an int and turned back
                // into a String for ContentInfo, for example a stored "12" becomes 12 and then
                // "12".
                String cmt_id = "" + cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Cont.CMT_ID));
                String ret_name = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.Cont.CONT_NAME));
                String ret_id = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.Cont.CONT_ID));
                Log.d("tag", cmt_id + "-" + ret_id + "-" + ret_name);
                ContentInfo c = new ContentInfo(cmt_id,ret_id, ret_name);
                contliset.add(c);
            }
            cursor.close();
        }
        return contliset;
    }


    /**
     * Returns the first row with the given cmt_id, or null when there is none.
     */
    public synchronized CmtInfo selectCmtById(String cmtId){
        CmtInfo c = null;
        Cursor cursor = db.rawQuery("select * from CMT_TB where cmt_id=?", new String[]{cmtId});
        if(cursor != null){
            if(cursor.moveToFirst()){
                int cmt_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Cmt.CMT_ID));
                String cmt_name = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.Cmt.CMT_NAME));
                int street_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.Cmt.STREET_ID));
                Log.d("tag", street_id+"-"+cmt_id+"-"+cmt_name);
                c = new CmtInfo(cmt_id, cmt_name, street_id);
            }
            cursor.close();
        }
        return c;
    }

    public synchronized List<ActTypeInfo> selectAllActType(){
        List<ActTypeInfo> alist = null;
        Cursor cursor = db.rawQuery("select * from ACT_TYPE_TB", null);
        if(cursor != null){
            alist = new ArrayList<ActTypeInfo>();
            while (cursor.moveToNext()){
                int act_type_id = cursor.getInt(cursor.getColumnIndex(VolunteerSQLite.ActType.TYPE_ID));
                String act_type_name = cursor.getString(cursor.getColumnIndex(VolunteerSQLite.ActType.TYPE_NAME));
                Log.d("tag", act_type_id+"-"+act_type_name);
                ActTypeInfo o = new ActTypeInfo(act_type_id, act_type_name);
                alist.add(o);
            }
            cursor.close();
        }
        return alist;
    }

    /**
     * The insert happens only when no row has both this id and this name. The result is true when
     * a row was inserted and false when an identical row already existed. If the id exists under
     * another name, the check passes and the insert then breaks the street_id primary key, so
     * execSQL throws.
     */
    public synchronized boolean insertStreet(int street_id, String street_name){
        boolean result = false;
        // rawQuery takes only string bind arguments, so the int id is converted by concatenation
        // with "".
        Cursor cursor = db.rawQuery("select * from STREET_TB where street_id=? and street_name=?", new String[]{""+street_id, street_name});
        if(!cursor.moveToFirst()){
            db.execSQL("insert into STREET_TB(street_id, street_name) values(?,?)", new Object[]{street_id, street_name});
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * All three columns must match for the row to count as a duplicate. A reused cmt_id with a
     * different name or street reaches the insert and violates the primary key.
     */
    public synchronized boolean insertCmt(int cmt_id, String cmt_name, int street_id){
        boolean result = false;
        Cursor cursor = db.rawQuery("select * from CMT_TB where cmt_id=? and cmt_name=? and street_id=?", new String[]{""+cmt_id, cmt_name, ""+street_id});
        if(!cursor.moveToFirst()){
            db.execSQL("insert into CMT_TB(cmt_id, cmt_name, street_id) values(?,?,?)", new Object[]{cmt_id, cmt_name, street_id});
            result = true;
        }
        cursor.close();
        return result;
    }
    /**
     * Follows the same duplicate rule as insertStreet, applied to the activity-type table.
     */
    public synchronized boolean insertActType(int act_type_id, String act_type_name){
        boolean result = false;
        Cursor cursor = db.rawQuery("select * from ACT_TYPE_TB where act_type_id=? and act_type_name=?", new String[]{""+act_type_id, act_type_name});
        if(!cursor.moveToFirst()){
            db.execSQL("insert into ACT_TYPE_TB(act_type_id, act_type_name) values(?,?)", new Object[]{act_type_id, act_type_name});
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Returns true even when no row matched. SQL errors surface as exceptions from execSQL, not as
     * false.
     */
    public synchronized boolean deleteStreet(int street_id){
        db.execSQL("delete from STREET_TB where street_id=?", new Object[]{street_id});
        return true;
    }

    public synchronized boolean deleteCmt(int cmt_id){
        db.execSQL("delete from CMT_TB where cmt_id=?", new Object[]{cmt_id});
        return true;
    }

    public synchronized boolean deleteActType(int act_type_id){
        db.execSQL("delete from ACT_TYPE_TB where act_type_id=?", new Object[]{act_type_id});
        return true;
    }

    /**
     * Removes every street row. Like the other deletes, it always returns true.
     */
    public synchronized boolean deleteAllStreet(){
        db.execSQL("delete from STREET_TB");
        return true;
    }

    public synchronized boolean deleteAllCmt(){
        db.execSQL("delete from CMT_TB");
        return true;
    }

    public synchronized boolean deleteAllActType(){
        db.execSQL("delete from ACT_TYPE_TB");
        return true;
    }

    /**
     * The table is cleared before the list is checked, so a null or empty list leaves it empty and
     * returns false. For example, a list of three streets gives three inserts and true. A repeated
     * street_id in the list makes execSQL throw partway through, after the rows before it have
     * been written.
     */
    public synchronized boolean insertAllStreet(List<StreetInfo> slist){
        boolean result = true;
        db.execSQL("delete from STREET_TB");
        if(slist != null && slist.size() > 0){
            for (StreetInfo s : slist){
                db.execSQL("insert into STREET_TB(street_id, street_name) values(?,?)", new Object[]{s.getStreet_id(),s.getStreet_name()});
            }
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Follows the same clear-then-insert rule as insertAllStreet. A repeated cmt_id in the list
     * throws at that row.
     */
    public synchronized boolean insertAllCmt(List<CmtInfo> clist){
        boolean result = true;
        db.execSQL("delete from CMT_TB");
        if(clist != null && clist.size() > 0){
            for (CmtInfo c : clist){
                db.execSQL("insert into CMT_TB(cmt_id, cmt_name, street_id) values(?,?,?)", new Object[]{c.getCmt_id(),c.getCmt_name(),c.getStreet_id()});
            }
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Follows the same clear-then-insert rule for activity types, keyed on act_type_id.
     */
    public synchronized boolean insertAllActType(List<ActTypeInfo> olist){
        boolean result = true;
        db.execSQL("delete from ACT_TYPE_TB");
        if(olist != null && olist.size() > 0){
            for (ActTypeInfo o : olist){
                db.execSQL("insert into ACT_TYPE_TB(act_type_id, act_type_name) values(?,?)", new Object[]{o.getType_id(),o.getType_name()});
            }
        }else{
            result = false;
        }
        return result;
    }


    /**
     * The content table has no primary key, so duplicate entries in the list are all stored.
     */
    public synchronized boolean insertAllCont(List<ContentInfo> contentInfos){
        boolean result = true;
        db.execSQL("delete from " + VolunteerSQLite.Cont.CONT_TABLE_NAME);
        if(contentInfos != null && contentInfos.size() > 0){
            for (ContentInfo con : contentInfos){
                // The values are bound in column order, so ret_id goes into CONT_ID, ret_name into
                // CONT_NAME, and the string cmt id into cmt_id.
                db.execSQL("insert into "+ VolunteerSQLite.Cont.CONT_TABLE_NAME + "(CONT_ID, CONT_NAME, cmt_id) values(?,?,?)", new Object[]{con.getRet_id(),con.getRet_name(),con.getCmt_id()});
            }
        }else{
            result = false;
        }
        return result;
    }
}
