/*
 * Wraps one writable connection to kd_list for inserting, updating, deleting and reading rows as
 * Kd_gj_vo objects. The constructor opens the database once, every method then shares that
 * connection, and closeDB ends it. Inserts run inside transactions, while update and delete pick
 * rows by phone number.
 */
package com.pz.kd.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private DBHelper helper;
    /**
     * Opened in the constructor and shared by all methods; it must not be used after closeDB has
     * closed it.
     */
    private SQLiteDatabase db;
 
    public DBManager(Context context) {
        helper = new DBHelper(context);
        //因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
        //所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }
 
    /**
     * add record
     * @param kd_gj_vo
     */
    public void add(Kd_gj_vo kd_gj_vo) {
        db.beginTransaction();  //开始事务
        try {
            // Values fill the columns by position: null lets AUTOINCREMENT assign _id, and the
            // third value puts an empty string into pkst_time, so the object's time is not stored
            // here.
            db.execSQL("INSERT INTO kd_list VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
            		new Object[] {kd_gj_vo.getPkst_mobile(), kd_gj_vo.getSms_send_content(),
            		              "",kd_gj_vo.getSms_send_state(),kd_gj_vo.getSms_send_success(),kd_gj_vo.getSms_delivered_state(), kd_gj_vo.getSms_recive_content()});
            db.setTransactionSuccessful();  //设置事务成功完成
        } finally {
            db.endTransaction();    //结束事务
        }
    }
    

    /**
     * add records
     * @param kd_gj_vos
     */
    public void add(List<Kd_gj_vo> kd_gj_vos) {
        db.beginTransaction();  //开始事务
        try {
            // All rows go in one transaction; if any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every row of the batch.
            for (Kd_gj_vo kd_gj_vo : kd_gj_vos) {
                db.execSQL("INSERT INTO kd_list VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
                		new Object[] {kd_gj_vo.getPkst_mobile(), kd_gj_vo.getSms_send_content(),
                		              "",kd_gj_vo.getSms_send_state(),kd_gj_vo.getSms_send_success(),kd_gj_vo.getSms_delivered_state(), kd_gj_vo.getSms_recive_content()});
            }
            db.setTransactionSuccessful();  //设置事务成功完成
        } finally {
            db.endTransaction();    //结束事务
        }
    }
 
    /**
     * update the record's time, states and received content by mobile
     * @param kd_gj_vo
     */
    public void update(Kd_gj_vo kd_gj_vo) {
    	ContentValues cv = new ContentValues();
    	cv.put("pkst_time", kd_gj_vo.getPkst_time());
    	cv.put("sms_send_state", kd_gj_vo.getSms_send_state());
    	cv.put("sms_send_success", kd_gj_vo.getSms_send_success());
    	cv.put("sms_delivered_state", kd_gj_vo.getSms_delivered_state());
    	cv.put("sms_recive_content", kd_gj_vo.getSms_recive_content());
        // Every row whose pkst_mobile matches is changed, not only one; sms_send_content is left
        // as it was stored.
        db.update("kd_list", cv, "pkst_mobile = ?", new String[]{kd_gj_vo.getPkst_mobile()});
    }
 
    /**
     * delete records by mobile
     * @param kd_gj_vo
     */
    public void delete(Kd_gj_vo kd_gj_vo) {
        // Removes all rows with this phone number; no match deletes nothing.
        db.delete("kd_list", "pkst_mobile = ?", new String[]{kd_gj_vo.getPkst_mobile()});
    }
    
    /**
     * query all records, return list
     * @return List<Kd_gj_vo>
     */
    public List<Kd_gj_vo> query() {
        ArrayList<Kd_gj_vo> list = new ArrayList<Kd_gj_vo>();
        // Reads every row of the table; an empty table gives an empty list.
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
        	Kd_gj_vo kd_gj_vo = new Kd_gj_vo();
        	kd_gj_vo.setPkst_mobile(c.getString(c.getColumnIndex("pkst_mobile")));
        	kd_gj_vo.setPkst_time(c.getString(c.getColumnIndex("pkst_time")));
        	// The state columns are declared VARCHAR but are read back as ints, matching the int
        	// fields of Kd_gj_vo.
        	kd_gj_vo.setSms_send_state(c.getInt(c.getColumnIndex("sms_send_state")));
        	kd_gj_vo.setSms_send_success(c.getInt(c.getColumnIndex("sms_send_success")));
        	kd_gj_vo.setSms_delivered_state(c.getInt(c.getColumnIndex("sms_delivered_state")));
        	kd_gj_vo.setSms_recive_content(c.getString(c.getColumnIndex("sms_recive_content")));
            list.add(kd_gj_vo);
        }
        c.close();
        return list;
    }
    
    /**
     * query all records, return cursor
     * @return	Cursor
     */
    public Cursor queryTheCursor() {
        // The caller owns the returned cursor and must close it, as query() does.
        return db.rawQuery("SELECT * FROM kd_list", null);
    }
    /**
     * close database
     */
    public void closeDB() {
        db.close();
    }
}
