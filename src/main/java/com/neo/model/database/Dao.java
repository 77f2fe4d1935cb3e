/*
 * Gives generic access to one table on the shared DbHelper database. The table name also yields
 * the key column (tb_x becomes id_x), and each subclass supplies the list SQL. Keys are split per
 * establishment: a new key is the highest key in the same residue class modulo AppConfig.INC_EST,
 * plus INC_EST. Rows load as ContentValues, and save uses the RegisterActivity mode constants to
 * choose insert or update.
 */
package com.neo.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.SimpleCursorAdapter;

import com.neo.R;
import com.neo.RegisterActivity;
import com.neo.util.AppConfig;

public abstract class Dao{

    private String tableName;
    protected String TAG = "NeoDroid";
    protected Context context;

    public Dao(String tableName, Context context){

        this.context = context;

        this.tableName = tableName;
    }

    public Cursor loadAll(String where, String[] args) {

        Cursor cursor = DbHelper.getInstance(context).getDb().query(this.tableName, null, where, args, null, null, null);

        return cursor;
    }

    public Cursor findById(String id) {

        Cursor cursor = DbHelper.getInstance(context).getDb().query(this.tableName, null, this.getPkFieldName() + " = ?",  new String[] { id }, null, null, null);

        return cursor;
    }

    public ContentValues loadById(String id) {

        Cursor c = findById(id);
        ContentValues values = new ContentValues();

        if (c.moveToFirst()) {

            // Integers are stored as int; every other type, including reals, goes in through
            // getString as text.
            for (int i = 0; i < c.getColumnCount(); i++) {

                if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {

                    values.put(c.getColumnName(i), c.getInt(i));
                }
                else {

                    values.put(c.getColumnName(i), c.getString(i));
                }
            }
        }
        // When no row matches, the result is an empty ContentValues rather than null.
        c.close();

        return values;
    }

    public String save(ContentValues values, int mode) {

        return this.save(values, mode, true);
    }

    public String save(ContentValues values, int mode, boolean generateId) {

        SQLiteDatabase db = DbHelper.getInstance(context).getDb();

        if (mode == RegisterActivity.REGISTER_MODE_INSERT) {

            // With generateId false the caller's key in values is kept.
            if (generateId) {
                int id = this.getNextId();
                values.put(this.getPkFieldName(),id);
            }
            db.insert(this.tableName, null, values);
        }
        else if (mode == RegisterActivity.REGISTER_MODE_UPDATE) {

            // The key for the update is read from values, so values must hold it. With any other
            // mode nothing is written and only the key is returned.
            db.update(this.tableName, values, this.getPkFieldName() + " = ?", new String[] {values.getAsString(this.getPkFieldName())});
        }

        return values.getAsString(this.getPkFieldName());
    }

    public int getNextId() {

        return this.getNextId("");
    }

    /**
     * Say INC_EST is 10 and ID_EST is 3: only keys 3, 13, 23 and so on match, and a maximum of 23
     * gives 33. An empty table gives 0, which becomes 3, so the first key is 13.
     */
    public int getNextId(String where) {
        if (where != "") where += " and ";
        where += " " + this.getPkFieldName() + " % " + AppConfig.INC_EST + " = " + AppConfig.ID_EST;

        int id = DbHelper.getInstance(context).getMax(this.getTableName(), this.getPkFieldName(), where) ;

        if (id == 0) id = AppConfig.ID_EST;

        return id + AppConfig.INC_EST;
    }

    public String getPkFieldName() {

        // tb_part gives id_part and tb_cond_pagto gives id_cond_pagto.
        return this.tableName.replace("tb_", "id_");
    }

    public Cursor loadAll() {

        return this.loadAll(null, null);
    }

    public String getTableName() {

        return this.tableName;
    }

    public String getIgnoreAccentsColumn(String columnName){

        // Lower-cases the column, then maps the listed accented letters and ç to plain ones, so a
        // name stored as José matches a search for jose.
        return "replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(" + columnName + "), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'), 'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c')";
    }

    public Cursor getList(String where, String[] values) {

        String sql = getSqlList(where);
        Log.d("sql",sql);
        for(String s : values) Log.d("sql-values",s);
        // The 100-row cap applies only when no extra SQL filter is passed.
        if(where == "") sql += " limit 100 ";
        Cursor cursor = DbHelper.getInstance(context).getDb().rawQuery(sql, values);

        return cursor;
    }

    public abstract String getSqlList(String filter);

    public SimpleCursorAdapter getListAdapter(String filter, String[] values) {

        Cursor c = getList(filter, values);

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                context,
                R.layout.default_list,
                c,
                new String[] {"_description1", "_description2"},
                new int[] {android.R.id.text1,android.R.id.text2},0);

        return adapter;
    }

    public SimpleCursorAdapter getListAdapter(String filter) {

        // Wraps the text in % for a contains match bound to the list SQL's single ?, so ana
        // becomes %ana%.
        return this.getListAdapter("", new String[] { "%" + filter + "%"});
    }

    public void setTableName(String tableName) {

        this.tableName = tableName;
    }

    public Context getContext() {

        return this.context;
    }

    public void setContext(Context context) {

        this.context = context;
    }

    public int getCount() {

        return this.getCount("", null);
    }

    public int getCount(String filter, String[] filterValues) {

        int value = 0;
        // " where " is added unless the filter is empty or already contains "where": id_ped <= -1
        // becomes select count(*) as qtd from the table where id_ped <= -1.
        Cursor c = DbHelper.getInstance(context).getDb().rawQuery("select count(*) as qtd from " + this.getTableName() + " " + ((filter.equals("") || filter.contains("where")) ? "" : " where ") + filter, filterValues);

        if (c.moveToFirst()) {

            value = c.getInt(0);
        }
        c.close();

        return value;
    }

    public void sinc(String id, ContentValues c) {
        // Delete then insert, so the incoming row fully replaces the one with the same key.
        DbHelper.getInstance(context).getDb().execSQL("delete from " + this.getTableName() + " where " + this.getPkFieldName() + " = ? ", new String[]{id});
        DbHelper.getInstance(context).getDb().insert(this.getTableName(), null, c);
    }
}
