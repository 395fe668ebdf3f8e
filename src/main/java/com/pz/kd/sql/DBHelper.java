/*
 * Creates and opens the local SQLite database that holds the kd_list table used by DBManager; the
 * table is made on first creation and nothing is changed on a version upgrade.
 */
package com.pz.kd.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME  = "com.pz.kd.db" ;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which is empty, so the existing
     * table is kept unchanged.
     */
    private static final int DATABASE_VERSION =  1;
 
    public DBHelper(Context context) {
        //CursorFactory设置为null,使用默认值
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    //数据库第一次被创建时onCreate会被调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order matters, because DBManager inserts by position; IF NOT EXISTS makes the
        // statement harmless if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS kd_list"+
        		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, pkst_mobile VARCHAR,"+
        		"sms_send_content TEXT,pkst_time VARCHAR,sms_send_state VARCHAR, "+
        		"sms_send_success VARCHAR, sms_delivered_state VARCHAR, sms_recive_content TEXT)");
    }
    //如果DATABASE_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
