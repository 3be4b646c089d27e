/*
 * Owns one SQLiteOpenHelper for the on-device database "vec.db", built lazily from the context
 * that EasyApplication provides. When a connection is first opened, SQLiteOpenHelper calls
 * onCreate on a fresh file, which runs the five CreateTB_* methods. It calls onUpgrade instead
 * when the stored version is below DATABASE_VERSION, which drops all five tables and then calls
 * onCreate. The DDL is built from Contract constants, so table and column names stay in step with
 * DbManager's queries.
 */
package com.alsaza.easy_scan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.alsaza.veclib.EasyApplication;

/**
 * <p/>
 * 数据层---db
 **/

public class DbHelper extends SQLiteOpenHelper {

    // 数据库实例
    private static DbHelper instance;
    // 数据库相关信息
    private static final String DATABASE_NAME = "vec.db";
    /**
     * Raising this makes onUpgrade run on the next open of an existing database, which wipes every
     * scan table. For example, a file stored at version 2 loses all rows when this is set to 3.
     */
    private static final int DATABASE_VERSION = 2;
    // 数据库上下文
    private Context mContext;

    /**
     * Private, so getInstance is the only way in. A null CursorFactory gives default cursors.
     */
    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 数据库访问入口
     */
    public static DbHelper getInstance() {
        // Created on the first call and reused after that, so all callers share one helper and its
        // cached connection.
        if (instance == null) {
            instance = new DbHelper(EasyApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据表
        CreateTB_Simple(db);
        CreateTB_NoRepeat(db);
        CreateTB_Accum(db);
        CreateTB_Same(db);
        CreateTB_Scanner(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除，升级均采取此方法
        db.execSQL("DROP TABLE IF EXISTS " + Contract.TB_Simple.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.TB_NoRepeat.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.TB_Accum.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.TB_Same.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.TB_Scanner.TABLE_NAME);
        // Recreating the tables after the drops leaves empty tables with the current schema. IF
        // EXISTS keeps a drop from failing when a table was never created.
        onCreate(db);
    }

    //region 创建数据表-CreateTB_*

    /**
     * 创建数据表------简单扫描
     */
    public void CreateTB_Simple(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes _id the SQLite row id. An insert that leaves it out gets one
        // more than the largest current id, which is 1 in an empty table.
        String sql = "CREATE TABLE " + Contract.TB_Simple.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                + Contract.TB_Simple.barcode + " varchar(50), "
                + Contract.TB_Simple.qty + " INTEGER, "
                + Contract.TB_Simple.scan_date + " varchar(50) ); ";
        db.execSQL(sql);
    }

    /**
     * 创建数据表------简单扫描，去重复
     */
    public void CreateTB_NoRepeat(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Contract.TB_NoRepeat.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                + Contract.TB_NoRepeat.barcode + " varchar(50), "
                + Contract.TB_NoRepeat.qty + " INTEGER, "
                + Contract.TB_NoRepeat.scan_date + " varchar(50) ); ";
        db.execSQL(sql);
    }

    /**
     * 创建数据表------累加扫描
     */
    public void CreateTB_Accum(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Contract.TB_Accum.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                + Contract.TB_Accum.barcode + " varchar(50), "
                + Contract.TB_Accum.qty + " INTEGER, "
                + Contract.TB_Accum.scan_date + " varchar(50) ); ";
        db.execSQL(sql);
    }

    /**
     * 创建数据表------多码同品扫描
     */
    public void CreateTB_Same(SQLiteDatabase db) {
        // SQLite does not enforce varchar lengths; the sizes only give the columns text affinity,
        // so a longer value is still stored whole.
        String sql = "CREATE TABLE " + Contract.TB_Same.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                + Contract.TB_Same.barcode_std + " varchar(50), "
                + Contract.TB_Same.barcode + " varchar(50), "
                + Contract.TB_Same.qty + " INTEGER, "
                + Contract.TB_Same.scan_date + " varchar(20) ); ";
        db.execSQL(sql);
    }

    /**
     * 创建数据表------扫描数量
     */
    public void CreateTB_Scanner(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Contract.TB_Scanner.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                + Contract.TB_Scanner.barcode + " varchar(50), "
                + Contract.TB_Scanner.qty + " INTEGER, "
                + Contract.TB_Scanner.scan_date + " varchar(50) ); ";
        db.execSQL(sql);
    }

    //endregion

}
