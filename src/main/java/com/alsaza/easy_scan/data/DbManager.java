/*
 * Provides insert, list, lookup, update, delete, clear, count and existence checks for the five
 * scan tables, with one block of methods per table. Every method runs on a single writable
 * SQLiteDatabase held by the lazily created singleton. Records travel as Contract_rec objects and
 * are mapped to and from rows column by column, through ContentValues on the way in and Cursor
 * reads on the way out, using Contract's names. The first getInstance call opens the database, and
 * DbHelper creates or upgrades it at that point. No method here opens a transaction.
 */
package com.alsaza.easy_scan.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
    /**
     * Holds the one manager created by getInstance. db stays open for the life of the process,
     * since no method of this class closes it.
     */
    private static DbManager instance;
    private DbHelper helper;
    private SQLiteDatabase db;

    /**
     * Lazy creation means the first call opens the database. That call may therefore run
     * DbHelper's create or upgrade work, and may throw if the file cannot be opened.
     */
    public static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    private DbManager() {
        helper = DbHelper.getInstance();
        // getWritableDatabase triggers DbHelper.onCreate or onUpgrade when needed and returns the
        // connection cached inside the helper. Every method below uses this one handle.
        db = helper.getWritableDatabase();
    }

    //region 多码同品------TB_Same
    public void Same_Add(Contract_rec.Rec_Same model) {
        // Inserts unconditionally, so a second call with the same barcode_std and barcode adds
        // another row; Same_IsRecExist is the check available beforehand. _id is not put, so
        // SQLite assigns it.
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Same.barcode_std, model.barcode_std);
        values.put(Contract.TB_Same.barcode, model.barcode);
        // qty is a String here while the column is INTEGER. SQLite's integer affinity stores
        // numeric text such as "3" as the number 3 and keeps non-numeric text as text.
        values.put(Contract.TB_Same.qty, model.qty);
        values.put(Contract.TB_Same.scan_date, model.scan_date);

        db.insert(Contract.TB_Same.TABLE_NAME, null, values);
    }

    public List<Contract_rec.Rec_Same> Same_Query() {
        List<Contract_rec.Rec_Same> recs = new ArrayList<Contract_rec.Rec_Same>();
        // Returns the newest rows first. Ids grow with each insert, so DESC on _id puts the most
        // recent scan at index 0; ids 1, 2, 3 come back as 3, 2, 1. The other Query methods use
        // ascending order.
        Cursor c = db.rawQuery(String.format("select * from %s order by %s DESC",
                Contract.TB_Same.TABLE_NAME, Contract.TB_Same._ID), null);

        while (c.moveToNext()) {
            Contract_rec.Rec_Same model = new Contract_rec.Rec_Same();
            // Columns are located by name, so the mapping does not depend on the column order that
            // select * returns.
            model._id = c.getInt(c.getColumnIndex(Contract.TB_Same._ID));
            model.barcode_std = c.getString(c.getColumnIndex(Contract.TB_Same.barcode_std));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Same.barcode));
            // qty is read back as text to fit the String field, so a stored 3 arrives as "3".
            model.qty = c.getString(c.getColumnIndex(Contract.TB_Same.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Same.scan_date));
            recs.add(model);
        }
        c.close();

        return recs;
    }

    public Contract_rec.Rec_Same Same_Get(String barcode_std) {
        Contract_rec.Rec_Same model = null;
        // Matches on barcode_std alone. String.valueOf turns a null argument into the text "null",
        // so the query searches for that literal and never finds a row whose barcode_std is SQL
        // NULL.
        Cursor c = db.rawQuery(String.format("select * from %s where %s=?",
                Contract.TB_Same.TABLE_NAME, Contract.TB_Same.barcode_std), new String[]{String.valueOf(barcode_std)});
        // When several rows share the value, only the first row the cursor yields is mapped. No
        // match returns null, so callers must check for it.
        if (c.getCount() > 0) {
            c.moveToFirst();
            model = new Contract_rec.Rec_Same();

            model._id = c.getInt(c.getColumnIndex(Contract.TB_Same._ID));
            model.barcode_std = c.getString(c.getColumnIndex(Contract.TB_Same.barcode_std));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Same.barcode));
            model.qty = c.getString(c.getColumnIndex(Contract.TB_Same.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Same.scan_date));
        }

        c.close();

        return model;
    }

    public void Same_Update(Contract_rec.Rec_Same model) {
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Same.barcode_std, model.barcode_std);
        values.put(Contract.TB_Same.barcode, model.barcode);
        values.put(Contract.TB_Same.qty, model.qty);
        values.put(Contract.TB_Same.scan_date, model.scan_date);
        // Rows are matched by _id, so the model must come from Query or Get. All four columns are
        // overwritten, and a null field writes NULL. An _id with no row, such as 0, changes
        // nothing.
        db.update(Contract.TB_Same.TABLE_NAME, values, Contract.TB_Same._ID + "=?", new String[]{Integer.toString(model._id)});
    }

    public void Same_Clear() {
        // Removes every row. Because _id is not AUTOINCREMENT, the next insert after a clear
        // starts again at 1.
        db.execSQL(String.format("delete from %s", Contract.TB_Same.TABLE_NAME));
    }

    public void Same_Delete(int id) {
        // The id is bound as a parameter rather than formatted into the SQL. An id with no row
        // deletes nothing.
        db.execSQL(String.format("delete from %s where _id=?",
                Contract.TB_Same.TABLE_NAME), new Object[]{id});
    }

    public int Same_Count() {
        int result = 0;
        // count(*) always yields exactly one row, holding 0 for an empty table, so the loop below
        // reads it once.
        Cursor c = db.rawQuery(String.format("select count(*) from %s", Contract.TB_Same.TABLE_NAME), null);

        while (c.moveToNext()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    public boolean Same_IsRecExist(String barcode_std, String barcode) {
        // Both columns must match. With a stored pair ("A", "B"), the call ("A", "C") returns
        // false.
        String sql = String.format("select *  from %s where barcode_std=? and barcode=?",
                Contract.TB_Same.TABLE_NAME);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(barcode_std), String.valueOf(barcode)});
        // getCount runs the query to its end, so every matching row is counted, although the
        // result only depends on whether the count is above zero.
        boolean exist = c.getCount() > 0;
        c.close();
        return exist;
    }
    //endregion

    //region 简单扫描------TB_Simple

    public void Simple_Add(Contract_rec.Rec_Simple model) {
        // No duplicate check is made here; Simple_IsRecExist or Simple_Get lets a caller find a
        // barcode before adding.
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Simple.barcode, model.barcode);
        values.put(Contract.TB_Simple.qty, model.qty);
        values.put(Contract.TB_Simple.scan_date, model.scan_date);

        db.insert(Contract.TB_Simple.TABLE_NAME, null, values);
    }

    public List<Contract_rec.Rec_Simple> Simple_Query() {
        List<Contract_rec.Rec_Simple> recs = new ArrayList<Contract_rec.Rec_Simple>();
        // Ascending _id is insertion order, because each new id is one above the largest current
        // id, so the oldest scan comes first.
        Cursor c = db.rawQuery(String.format("select * from %s order by %s",
                Contract.TB_Simple.TABLE_NAME, Contract.TB_Simple._ID), null);

        while (c.moveToNext()) {
            Contract_rec.Rec_Simple model = new Contract_rec.Rec_Simple();
            model._id = c.getInt(c.getColumnIndex(Contract.TB_Simple._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Simple.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_Simple.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Simple.scan_date));
            recs.add(model);
        }
        c.close();

        return recs;
    }

    public Contract_rec.Rec_Simple Simple_Get(String barcode) {
        Contract_rec.Rec_Simple model = null;
        // Looks up by barcode, not by _id. With duplicate barcodes only the first row returned is
        // mapped, and no match returns null.
        Cursor c = db.rawQuery(String.format("select * from %s where %s=?",
                Contract.TB_Simple.TABLE_NAME, Contract.TB_Simple.barcode), new String[]{String.valueOf(barcode)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            model = new Contract_rec.Rec_Simple();

            model._id = c.getInt(c.getColumnIndex(Contract.TB_Simple._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Simple.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_Simple.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Simple.scan_date));
        }

        c.close();

        return model;
    }

    public void Simple_Update(Contract_rec.Rec_Simple model) {
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Simple.barcode, model.barcode);
        values.put(Contract.TB_Simple.qty, model.qty);
        values.put(Contract.TB_Simple.scan_date, model.scan_date);
        // Overwrites barcode, qty and scan_date of the row whose _id the model carries.
        db.update(Contract.TB_Simple.TABLE_NAME, values, Contract.TB_Simple._ID + "=?", new String[]{Integer.toString(model._id)});
    }

    public void Simple_Clear() {
        // Empties the table; ids restart at 1 on the next insert.
        db.execSQL(String.format("delete from %s", Contract.TB_Simple.TABLE_NAME));
    }

    public void Simple_Delete(int id) {
        db.execSQL(String.format("delete from %s where _id=?",
                Contract.TB_Simple.TABLE_NAME), new Object[]{id});
    }

    public int Simple_Count() {
        int result = 0;
        Cursor c = db.rawQuery(String.format("select count(*) from %s", Contract.TB_Simple.TABLE_NAME), null);

        while (c.moveToNext()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    public boolean Simple_IsRecExist(String barcode) {
        String sql = String.format("select *  from %s where barcode=?",
                Contract.TB_Simple.TABLE_NAME);
        // A barcode counts as present if any row holds it, whatever that row's qty.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(barcode)});
        boolean exist = c.getCount() > 0;
        c.close();
        return exist;
    }
    //endregion

    //region 简单扫描,去重复------TB_NoRepeat

    public void NoRepeat_Add(Contract_rec.Rec_NoRepeat model) {
        // Neither this insert nor the table definition rejects a barcode that is already stored,
        // so a second call with the same barcode creates a second row. Detecting an existing
        // barcode first needs NoRepeat_IsRecExist.
        ContentValues values = new ContentValues();
        values.put(Contract.TB_NoRepeat.barcode, model.barcode);
        values.put(Contract.TB_NoRepeat.qty, model.qty);
        values.put(Contract.TB_NoRepeat.scan_date, model.scan_date);

        db.insert(Contract.TB_NoRepeat.TABLE_NAME, null, values);
    }

    public List<Contract_rec.Rec_NoRepeat> NoRepeat_Query() {
        List<Contract_rec.Rec_NoRepeat> recs = new ArrayList<Contract_rec.Rec_NoRepeat>();
        // Oldest first, in insertion order by _id.
        Cursor c = db.rawQuery(String.format("select * from %s order by %s",
                Contract.TB_NoRepeat.TABLE_NAME, Contract.TB_NoRepeat._ID), null);

        while (c.moveToNext()) {
            Contract_rec.Rec_NoRepeat model = new Contract_rec.Rec_NoRepeat();
            model._id = c.getInt(c.getColumnIndex(Contract.TB_NoRepeat._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_NoRepeat.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_NoRepeat.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_NoRepeat.scan_date));
            recs.add(model);
        }
        c.close();

        return recs;
    }

    public Contract_rec.Rec_NoRepeat NoRepeat_Get(String barcode) {
        Contract_rec.Rec_NoRepeat model = null;
        // Exact, case-sensitive match on barcode, since SQLite's default = comparison on text is
        // binary.
        Cursor c = db.rawQuery(String.format("select * from %s where %s=?",
                Contract.TB_NoRepeat.TABLE_NAME, Contract.TB_NoRepeat.barcode), new String[]{String.valueOf(barcode)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            model = new Contract_rec.Rec_NoRepeat();

            model._id = c.getInt(c.getColumnIndex(Contract.TB_NoRepeat._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_NoRepeat.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_NoRepeat.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_NoRepeat.scan_date));
        }

        c.close();

        return model;
    }

    public void NoRepeat_Update(Contract_rec.Rec_NoRepeat model) {
        ContentValues values = new ContentValues();
        values.put(Contract.TB_NoRepeat.barcode, model.barcode);
        values.put(Contract.TB_NoRepeat.qty, model.qty);
        values.put(Contract.TB_NoRepeat.scan_date, model.scan_date);
        // Rows are found by _id, so changing barcode on the model renames the stored barcode of
        // that row rather than creating a new row.
        db.update(Contract.TB_NoRepeat.TABLE_NAME, values, Contract.TB_NoRepeat._ID + "=?", new String[]{Integer.toString(model._id)});
    }

    public void NoRepeat_Clear() {
        db.execSQL(String.format("delete from %s", Contract.TB_NoRepeat.TABLE_NAME));
    }

    public void NoRepeat_Delete(int id) {
        // Deletes at most one row, since _id is the primary key.
        db.execSQL(String.format("delete from %s where _id=?",
                Contract.TB_NoRepeat.TABLE_NAME), new Object[]{id});
    }

    public int NoRepeat_Count() {
        int result = 0;
        Cursor c = db.rawQuery(String.format("select count(*) from %s", Contract.TB_NoRepeat.TABLE_NAME), null);

        while (c.moveToNext()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    public boolean NoRepeat_IsRecExist(String barcode) {
        String sql = String.format("select *  from %s where barcode=?",
                Contract.TB_NoRepeat.TABLE_NAME);
        // barcode is bound as a parameter, so quote characters in scanned text are compared as
        // data.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(barcode)});
        boolean exist = c.getCount() > 0;
        c.close();
        return exist;
    }
    //endregion

    //region 简单扫描,累加------TB_Accum

    public void Accum_Add(Contract_rec.Rec_Accum model) {
        // Adds a fresh row with the model's qty. Nothing here adds to an existing qty; raising a
        // stored barcode's count goes through Accum_Get and Accum_Update.
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Accum.barcode, model.barcode);
        values.put(Contract.TB_Accum.qty, model.qty);
        values.put(Contract.TB_Accum.scan_date, model.scan_date);

        db.insert(Contract.TB_Accum.TABLE_NAME, null, values);
    }

    public List<Contract_rec.Rec_Accum> Accum_Query() {
        List<Contract_rec.Rec_Accum> recs = new ArrayList<Contract_rec.Rec_Accum>();
        Cursor c = db.rawQuery(String.format("select * from %s order by %s",
                Contract.TB_Accum.TABLE_NAME, Contract.TB_Accum._ID), null);

        while (c.moveToNext()) {
            Contract_rec.Rec_Accum model = new Contract_rec.Rec_Accum();
            model._id = c.getInt(c.getColumnIndex(Contract.TB_Accum._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Accum.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_Accum.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Accum.scan_date));
            recs.add(model);
        }
        c.close();

        return recs;
    }

    public Contract_rec.Rec_Accum Accum_Get(String barcode) {
        Contract_rec.Rec_Accum model = null;
        // Fills _id along with the other fields, and Accum_Update needs that _id. For example,
        // read a row with qty 2, set qty to 3 on the same object, and Update writes 3 to that row.
        Cursor c = db.rawQuery(String.format("select * from %s where %s=?",
                Contract.TB_Accum.TABLE_NAME, Contract.TB_Accum.barcode), new String[]{String.valueOf(barcode)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            model = new Contract_rec.Rec_Accum();

            model._id = c.getInt(c.getColumnIndex(Contract.TB_Accum._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Accum.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_Accum.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Accum.scan_date));
        }

        c.close();

        return model;
    }

    public void Accum_Update(Contract_rec.Rec_Accum model) {
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Accum.barcode, model.barcode);
        // qty is written as given and no addition happens here, so the caller passes the new
        // total.
        values.put(Contract.TB_Accum.qty, model.qty);
        values.put(Contract.TB_Accum.scan_date, model.scan_date);
        db.update(Contract.TB_Accum.TABLE_NAME, values, Contract.TB_Accum._ID + "=?", new String[]{Integer.toString(model._id)});
    }

    public void Accum_Clear() {
        db.execSQL(String.format("delete from %s", Contract.TB_Accum.TABLE_NAME));
    }

    public void Accum_Delete(int id) {
        db.execSQL(String.format("delete from %s where _id=?",
                Contract.TB_Accum.TABLE_NAME), new Object[]{id});
    }

    public int Accum_Count() {
        int result = 0;
        // Returns the number of rows, not the sum of qty: two rows with qty 5 and 2 give 2.
        Cursor c = db.rawQuery(String.format("select count(*) from %s", Contract.TB_Accum.TABLE_NAME), null);

        while (c.moveToNext()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    public boolean Accum_IsRecExist(String barcode) {
        String sql = String.format("select *  from %s where barcode=?",
                Contract.TB_Accum.TABLE_NAME);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(barcode)});
        boolean exist = c.getCount() > 0;
        c.close();
        return exist;
    }
    //endregion

    //region 扫描数量------TB_Scanner

    public void Scanner_Add(Contract_rec.Rec_Scanner model) {
        // Same row shape as the other single-barcode tables; inserts without checking for an
        // existing barcode.
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Scanner.barcode, model.barcode);
        values.put(Contract.TB_Scanner.qty, model.qty);
        values.put(Contract.TB_Scanner.scan_date, model.scan_date);

        db.insert(Contract.TB_Scanner.TABLE_NAME, null, values);
    }

    public List<Contract_rec.Rec_Scanner> Scanner_Query() {
        List<Contract_rec.Rec_Scanner> recs = new ArrayList<Contract_rec.Rec_Scanner>();
        // Ascending by _id, the same order as Simple_Query.
        Cursor c = db.rawQuery(String.format("select * from %s order by %s",
                Contract.TB_Scanner.TABLE_NAME, Contract.TB_Scanner._ID), null);

        while (c.moveToNext()) {
            Contract_rec.Rec_Scanner model = new Contract_rec.Rec_Scanner();
            model._id = c.getInt(c.getColumnIndex(Contract.TB_Scanner._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Scanner.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_Scanner.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Scanner.scan_date));
            recs.add(model);
        }
        c.close();

        return recs;
    }

    public Contract_rec.Rec_Scanner Scanner_Get(String barcode) {
        Contract_rec.Rec_Scanner model = null;
        // Returns the first matching row or null, as the other Get methods do.
        Cursor c = db.rawQuery(String.format("select * from %s where %s=?",
                Contract.TB_Scanner.TABLE_NAME, Contract.TB_Scanner.barcode), new String[]{String.valueOf(barcode)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            model = new Contract_rec.Rec_Scanner();

            model._id = c.getInt(c.getColumnIndex(Contract.TB_Scanner._ID));
            model.barcode = c.getString(c.getColumnIndex(Contract.TB_Scanner.barcode));
            model.qty = c.getInt(c.getColumnIndex(Contract.TB_Scanner.qty));
            model.scan_date = c.getString(c.getColumnIndex(Contract.TB_Scanner.scan_date));
        }

        c.close();

        return model;
    }

    public void Scanner_Update(Contract_rec.Rec_Scanner model) {
        ContentValues values = new ContentValues();
        values.put(Contract.TB_Scanner.barcode, model.barcode);
        values.put(Contract.TB_Scanner.qty, model.qty);
        values.put(Contract.TB_Scanner.scan_date, model.scan_date);
        // Only the row with the model's _id changes. An unknown id updates nothing and raises no
        // error.
        db.update(Contract.TB_Scanner.TABLE_NAME, values, Contract.TB_Scanner._ID + "=?", new String[]{Integer.toString(model._id)});
    }

    public void Scanner_Clear() {
        // Deletes all rows of this table only; the other four tables keep theirs.
        db.execSQL(String.format("delete from %s", Contract.TB_Scanner.TABLE_NAME));
    }

    public void Scanner_Delete(int id) {
        db.execSQL(String.format("delete from %s where _id=?",
                Contract.TB_Scanner.TABLE_NAME), new Object[]{id});
    }

    public int Scanner_Count() {
        int result = 0;
        // Counts rows, so a barcode scanned into two rows counts twice.
        Cursor c = db.rawQuery(String.format("select count(*) from %s", Contract.TB_Scanner.TABLE_NAME), null);

        while (c.moveToNext()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    /**
     * A null barcode becomes the text "null".
     */
    public boolean Scanner_IsRecExist(String barcode) {
        String sql = String.format("select *  from %s where barcode=?",
                Contract.TB_Scanner.TABLE_NAME);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(barcode)});
        // True when at least one row matches. The cursor is closed before returning, so it holds
        // no resources afterwards.
        boolean exist = c.getCount() > 0;
        c.close();
        return exist;
    }
    //endregion

}
