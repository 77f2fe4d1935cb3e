/*
 * Opens the app's SQLite database db_neo and builds its schema from asset scripts. A new install
 * runs create-database.sql and then the numbered scripts from 10 up to DB_VERSION; an existing
 * install runs the scripts after its stored version. One helper and one open database are cached
 * in static fields and shared by every Dao through getInstance and getDb, and getMax serves Dao's
 * key generation.
 */
package com.neo.model.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.neo.util.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "db_neo";
    /**
     * Raising this needs a matching asset: version 15 would run script-000015.sql.
     */
    private static final int DB_VERSION = 14;
    private final Context context;
    private static DbHelper dbHelper = null;
    private static SQLiteDatabase db = null;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InputStream inputStreamCreate = null;
        BufferedReader r = null;
        AssetManager assetManager = context.getAssets();

        try {
            inputStreamCreate = assetManager.open("create-database.sql");

            r = new BufferedReader(new InputStreamReader(inputStreamCreate));
            StringBuilder total = new StringBuilder();
            String line;
            // Lines are joined with nothing between them, so a script must not depend on a line
            // break to separate two tokens, and every ';' ends a statement.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            String[] sqlList = total.toString().split(";");

            for (String sql : sqlList) {
                Log.d(null, sql);
                db.execSQL(sql);
            }

            // Runs scripts 10 through DB_VERSION after the create script, so a new install ends
            // with the same schema as an upgraded one; create-database.sql must therefore match
            // version 9.
            this.onUpgrade(db, 9, DbHelper.DB_VERSION);

            Log.d("DB", "Banco de dados criado com sucesso");
            Message.show(context,"Banco de dados criado com sucesso");
        } catch(Exception e) {
            // Shown, then rethrown so the helper rolls the creation back and retries it next time.
            Log.e("DB", "Erro", e);
            Message.show(context, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            try {
                if (inputStreamCreate != null) inputStreamCreate.close();
                if (r != null) r.close();
            } catch (Exception e) {
                Log.e("DB", "Erro", e);
                Message.show(context, e.getMessage());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        InputStream inputStreamUpdate = null;
        BufferedReader r = null;
        AssetManager assetManager = context.getAssets();
        String[] sqlList;

        try {

            for (int i = oldVersion + 1; i <= newVersion; i++) {
                // The version is padded to six digits: 12 gives script-000012.sql.
                String fileScript = "script-" + String.format(
                        "%6s",
                        String.valueOf(i)).replace(' ', '0')
                        + ".sql";

                // Any failure, including a missing script, ends the loop. It is logged, shown and
                // rethrown, so the helper rolls the upgrade back and keeps the old version.
                inputStreamUpdate = assetManager.open(fileScript);

                if (inputStreamUpdate != null) {
                    r = new BufferedReader(new InputStreamReader(inputStreamUpdate));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    sqlList = total.toString().split(";");

                    for (String sql : sqlList) {
                        Log.d(null, sql);
                        db.execSQL(sql);
                    }

                    Log.d("DB", "Script executado " + fileScript);
                    r.close();
                }
            }

            Message.show(context,"Banco de dados atualizado com sucesso");
        } catch(Exception e) {
            Log.e("DB", "Erro", e);
            Message.show(context, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            try {
                if (inputStreamUpdate != null) inputStreamUpdate.close();
                if (r != null) r.close();
            } catch (Exception e) {
                Log.e("DB", "Erro", e);
                Message.show(context, e.getMessage());
            }
        }
    }

    public int getMax(String table, String field, String where) {

        SQLiteDatabase db = this.getReadableDatabase();

        // The where prefix follows the same rule as Dao.getCount, but compares in lower case.
        String sql = "select max(" + field + ") " + " from " + table + " "
                + ((where != null && !where.equals("") && !where.toLowerCase().contains("where")) ? " where " : "")
                + (where == null ? "" : where);
        Log.d("sql",sql);
        Cursor c = db.rawQuery(sql, null);

        int currentId = 0;
        if (c.moveToFirst()) {

            // A max query returns one row, so the loop reads a single value; Dao.getNextId treats
            // 0 as no key yet.
            do {

                currentId = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();

        return currentId;
    }

    public static DbHelper getInstance(Context context) {

        // The first caller's context is kept for as long as the helper lives.
        if(dbHelper == null) {

            dbHelper = new DbHelper(context);
        }

        return dbHelper;
    }

    public SQLiteDatabase getDb() {

        // Reopens the database if it was closed, so callers always get an open handle.
        if(db == null || !db.isOpen()) {

            db = this.getWritableDatabase();
        }

        return db;
    }

    @Override
    public void close() {

        // Also clears the cached database, so the next getDb opens a new one.
        super.close();

        if(db != null) {

            db.close();
            db = null;
        }
    }
}
