/*
 * Data-access object for the favourites table. open builds a FavoraiteDbHelper, which creates the
 * table, an insert trigger and default folder rows, and keeps its writable database for every
 * other method to use directly. Each row holds a path, a type code, a display name and an
 * order_seq position: inserts start at 0 and the trigger shifts the other rows up, while moveOrder
 * renumbers positions inside a transaction. getAll reads rows back as FavoraiteInfo objects sorted
 * by order_seq descending, and release re-runs the helper's default seeding.
 */
package com.pelbetor.unziptoolextrator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoraiteDao {
    protected SQLiteDatabase database;
    protected FavoraiteDbHelper dbHelper;
    protected Context context;
    /**
     * Public Download, DCIM and Music directories; FavoraiteDbHelper reads these through the DAO
     * when it seeds default favourites.
     */
    final File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    final File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

    protected String getTableName() {
        return "favoraite_table";
    }

    protected int getVersion() {
        return 1;
    }

    /**
     * order_seq defaults to 0, which is the value the helper's insert trigger reacts to.
     */
    protected String createTableSql() {
        return new StringBuilder().append("CREATE TABLE ").append(getTableName()).append(" (").append("_id").
                append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("path").append(" TEXT NOT NULL, ").append("type").
                append(" INTEGER NOT NULL, ").append("display_name").append(" TEXT NOT NULL,").
                append("order_seq").append(" INTEGER NOT NULL DEFAULT 0 );").toString();
    }

    protected SQLiteDatabase.CursorFactory getCursorFactory() {
        return null;
    }

    public FavoraiteDao(Context context) {
        this.context = context;
    }

    /**
     * Must run before any query or write, since those use the database field it sets;
     * getWritableDatabase runs the helper's onCreate the first time the database is created.
     */
    public FavoraiteDao open() {
        this.dbHelper = new FavoraiteDbHelper(this, this.context);
        this.database = this.dbHelper.getWritableDatabase();
        return this;
    }

    public Cursor query(String[] projection, String orderBy) {
        return this.database.query(getTableName(), projection, null, null, null, null, orderBy);
    }

    /**
     * order_seq is left out so it takes its default 0, which fires the insert trigger that raises
     * every other row's order_seq by one. Returns the new row id, or -1 on failure, as
     * SQLiteDatabase.insert does.
     */
    public long insert(String path, int type, String name) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", Integer.valueOf(type));
        values.put("display_name", name);
        return this.database.insert("favoraite_table", null, values);
    }

    public long insertInfo(FavoraiteInfo info) {
        return insert(info.getPath(), info.getType(), info.getDisplayName());
    }

    public boolean deleteById(long id) {
        return this.database.delete("favoraite_table", new StringBuilder().append("_id").
                append("=").append(String.valueOf(id)).toString(), null) > 0;
    }

    /**
     * Matches without regard to case, so deleting "/sdcard/Music" also removes a row stored as
     * "/SDCARD/music".
     */
    public boolean deleteByPath(String path) {
        return this.database.delete("favoraite_table", "UPPER(path) = UPPER(?)", new String[]{String.valueOf(path)}) > 0;
    }

    public boolean updateFavorite(long rowId, String path, int type, String name) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", Integer.valueOf(type));
        values.put("display_name", name);
        return this.database.update("favoraite_table", values, new StringBuilder().append("_id").append("=").
                append(String.valueOf(rowId)).toString(), null) > 0;
    }

    public boolean updatePathAndType(long id, String path, int type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", Integer.valueOf(type));
        return this.database.update("favoraite_table", values, new StringBuilder().
                append("_id").append("=").append(String.valueOf(id)).toString(), null) > 0;
    }

    public boolean updateDisplayName(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        return this.database.update("favoraite_table", values, new StringBuilder().append("_id").
                append("=").append(String.valueOf(id)).toString(), null) > 0;
    }

    // Parks the moved row at -1, shifts the rows in between, then puts it at the target slot.
    public int moveOrder(int startIndexOfInterval, int toPosition) {
        int count = 0;
        // Moving a row onto its own position changes nothing and reports 0.
        if (startIndexOfInterval == toPosition) {
            return 0;
        }
        this.database.beginTransaction();
        this.database.execSQL("UPDATE favoraite_table SET order_seq = -1 WHERE order_seq = " + startIndexOfInterval);
        if (startIndexOfInterval >= toPosition) {
            // Moving up, e.g. from 5 to 2: the rows at 2, 3 and 4 become 3, 4 and 5, which frees
            // slot 2; count is 5 - 2 + 1 = 4.
            this.database.execSQL("UPDATE favoraite_table SET order_seq = order_seq + 1 WHERE order_seq >= " + toPosition + " AND order_seq < " + startIndexOfInterval);
            count = (startIndexOfInterval - toPosition) + 1;
        } else {
            // Moving down, e.g. from 2 to 5: the rows at 3, 4 and 5 become 2, 3 and 4, which frees
            // slot 5; count is 5 - 2 + 1 = 4.
            this.database.execSQL("UPDATE favoraite_table SET order_seq = order_seq - 1 WHERE order_seq <= " + toPosition + " AND order_seq > " + startIndexOfInterval);
            count = (toPosition - startIndexOfInterval) + 1;
        }
        // The row parked at -1 in the first step now fills the target slot that the shift left
        // free.
        this.database.execSQL("UPDATE favoraite_table SET order_seq = " + toPosition + " WHERE order_seq = -1 AND _id != 0");
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        return count;
    }

    /**
     * Looks up the path without regard to case and selects only _id. Returns true when at least
     * one row matches, and the cursor is closed on every path out.
     */
    public boolean containsPath(String path) {
        Cursor cursor = this.database.query(getTableName(), new String[]{"_id"}, new StringBuilder().append("UPPER(").append("path").append(") = UPPER(?)").
                toString(), new String[]{String.valueOf(path)}, null, null, null);
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }


    /**
     * Returns null, not an empty list, when the table has no rows. Column indexes are looked up
     * once, before the loop.
     */
    public List<FavoraiteInfo> getAll() {
        Cursor cursor = query(new String[]{"_id", "path", "type",
                "display_name", "order_seq"}, "order_seq DESC");
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int idIndex = cursor.getColumnIndex("_id");
        int pathIndex = cursor.getColumnIndex("path");
        int typeIndex = cursor.getColumnIndex("type");
        int displayNameIndex = cursor.getColumnIndex("display_name");
        int orderSeqIndex = cursor.getColumnIndex("order_seq");
        List<FavoraiteInfo> inforList = new ArrayList(cursor.getCount());
        do {
            long id = cursor.getLong(idIndex);
            String path = cursor.getString(pathIndex);
            int type = cursor.getInt(typeIndex);
            String name = cursor.getString(displayNameIndex);
            int orderSeq = cursor.getInt(orderSeqIndex);
            inforList.add(new FavoraiteInfo(id, path, type, name, orderSeq));
        } while (cursor.moveToNext());
        cursor.close();
        return inforList;
    }

    /**
     * Closes nothing. It calls the helper's seedDefaults, which inserts the default folders only
     * while the preference flag is not yet set.
     */
    public void release() {
        this.dbHelper.seedDefaults(this.database);
    }
}
