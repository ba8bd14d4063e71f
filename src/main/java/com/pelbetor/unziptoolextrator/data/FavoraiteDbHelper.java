/*
 * SQLite open helper for the favourites database, configured from a FavoraiteDao that supplies the
 * table name, schema SQL, version and the public folders to seed. onCreate builds the table, adds
 * an insert trigger that places new rows at order_seq 0 by shifting the others up, and seeds
 * default favourites. A boolean in the app's shared preferences records whether seeding produced
 * rows, so seedDefaults keeps trying until one attempt inserts something. onUpgrade drops the
 * table and clears that flag so that seeding starts over.
 */
package com.pelbetor.unziptoolextrator.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.util.FileUtil;

import java.io.File;

class FavoraiteDbHelper extends SQLiteOpenHelper {
    final FavoraiteDao dao;
    private SharedPreferences preferences;

    FavoraiteDbHelper(FavoraiteDao favoriteDao, Context context) {
        super(context, "favoraite_db", favoriteDao.getCursorFactory(), favoriteDao.getVersion());
        this.dao = favoriteDao;
        // Preferences file named by a string resource; it holds the key_set_favorite flag that
        // gates seeding.
        this.preferences = context.getSharedPreferences(context.getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.dao.createTableSql());
        createTriggers(db);
        seedDefaults(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ").append(this.dao.getTableName()).toString());
        // The flag is cleared along with the table; otherwise seedDefaults would skip re-inserting
        // defaults into the new, empty table.
        this.preferences.edit().remove(this.dao.context.getString(R.string.key_set_favorite)).apply();
        onCreate(db);
    }

    private void createTriggers(SQLiteDatabase database) {
        // Fires only for rows inserted with order_seq 0, and raises order_seq on every row except
        // the new one and _id 0. For example, with rows at 0 and 1, a new insert moves them to 1
        // and 2 and keeps itself at 0.
        database.execSQL(new StringBuilder().append("CREATE TRIGGER IF NOT EXISTS favoraite_insert_trigger INSERT ON ").
                append("favoraite_table").append(" WHEN NEW.order_seq IS 0 BEGIN UPDATE ").append("favoraite_table").
                append(" SET ").append("order_seq").append(" = ").append("order_seq").
                append(" + 1 WHERE ").append("_id").append(" NOT IN (0, NEW.").append("_id").append("); END").toString());
    }

    final void seedDefaults(SQLiteDatabase db) {
        if (!this.preferences.getBoolean(this.dao.context.getString(R.string.key_set_favorite), false)) {
            boolean hasDefaults = insertDefaultFolders(db);
            // Stores whether any default was inserted. If none of the folders qualified, the flag
            // stays false and the next call tries again.
            this.preferences.edit().putBoolean(this.dao.context.getString(R.string.key_set_favorite), hasDefaults).apply();
        }
    }

    private boolean insertDefaultFolders(SQLiteDatabase db) {
        boolean hasDefaults = false;
        ContentValues values;
        File file;
        // All three inserts share one transaction. None of them sets order_seq, so each fires the
        // trigger, and the folder inserted last ends at order_seq 0.
        db.beginTransaction();
        if (this.dao.downloadDir.exists() && this.dao.downloadDir.isDirectory() && (file = FileUtil.findMatchingFile(this.dao.downloadDir)) != null) {
            values = new ContentValues();
            values.put("path", file.getAbsolutePath());
            // These type codes match FavoraiteInfo.resolveType: 2 is Downloads, 4 is DCIM and 3 is
            // Music.
            values.put("type", Integer.valueOf(2));
            values.put("display_name", this.dao.context.getString(R.string.favoraite_download));
            db.insert("favoraite_table", null, values);
            hasDefaults = true;
        }
        if (this.dao.dcimDir.exists() && this.dao.dcimDir.isDirectory() && (file = FileUtil.findMatchingFile(this.dao.dcimDir)) != null) {
            values = new ContentValues();
            values.put("path", file.getAbsolutePath());
            values.put("type", Integer.valueOf(4));
            values.put("display_name", this.dao.context.getString(R.string.favoraite_dcim));
            db.insert("favoraite_table", null, values);
            hasDefaults = true;
        }
        if (this.dao.musicDir.exists() && this.dao.musicDir.isDirectory() && (file = FileUtil.findMatchingFile(this.dao.musicDir)) != null) {
            values = new ContentValues();
            values.put("path", file.getAbsolutePath());
            values.put("type", Integer.valueOf(3));
            values.put("display_name", this.dao.context.getString(R.string.favoraite_music));
            db.insert("favoraite_table", null, values);
            hasDefaults = true;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return hasDefaults;
    }
}
