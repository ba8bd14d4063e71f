/*
 * Data-access object for the recent-history table, which stores PathInfo entries as a path, a
 * directory flag and a timestamp. open creates a HistoryDbHelper and keeps its writable database
 * for the other methods, and close releases it through the helper. saveAll replaces the whole
 * table with the given list, and getAll reads the rows back into PathInfo objects.
 */
package com.pelbetor.unziptoolextrator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvira.example.data.PathInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
    protected Context context;
    protected SQLiteDatabase database;
    protected HistoryDbHelper dbHelper;

    protected String getTableName() {
        return "history_table";
    }

    protected int getVersion() {
        return 1;
    }

    /**
     * history_index is an INTEGER PRIMARY KEY, so SQLite fills it with the row id; the inserts
     * here never set it.
     */
    protected String createTableSql() {
        return new StringBuilder().append("create table ").append(getTableName()).append(" (").
                append("history_index").append(" INTEGER primary key not null, ").append("history_path").
                append(" text not null, ").append("history_type").append(" INTEGER not null, ").
                append("history_time").append(" INTEGER not null);").toString();
    }

    protected SQLiteDatabase.CursorFactory getCursorFactory() {
        return null;
    }

    public HistoryDao(Context context) {
        this.context = context;
    }

    /**
     * Must run before clear, query, saveAll or getAll, since they all use the database field it
     * sets.
     */
    public HistoryDao open() {
        this.dbHelper = new HistoryDbHelper(this, this.context);
        this.database = this.dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.dbHelper.close();
    }

    public void clear() {
        this.database.delete(getTableName(), null, null);
    }

    public Cursor query(String[] projection) {
        return this.database.query(getTableName(), projection, null, null, null, null, null);
    }

    public boolean saveAll(List<PathInfo> tabsInfo) {
        // Replaces rather than merges: every existing row is deleted first, and the method returns
        // true whatever the inserts return.
        clear();
        for (PathInfo info : tabsInfo) {
            ContentValues values = new ContentValues();
            values.put("history_path", info.getPath());
            // A directory is stored as 0 and anything else as 1; getAll maps 0 back to true.
            values.put("history_type", Integer.valueOf(info.isDirectory() ? 0 : 1));
            values.put("history_time", Long.valueOf(info.getTimestamp()));
            this.database.insert(getTableName(), null, values);
        }
        return true;
    }

    public List<PathInfo> getAll() {
        Cursor cursor = query(new String[]{"history_path", "history_type", "history_time"});
        // Returns null, not an empty list, when there are no rows. Rows come back in the
        // database's natural order, since no ORDER BY is given.
        if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        int pathIndex = cursor.getColumnIndex("history_path");
        int typeIndex = cursor.getColumnIndex("history_type");
        int timeIndex = cursor.getColumnIndex("history_time");
        List<PathInfo> infos = new ArrayList(cursor.getCount());
        do {
            String path = cursor.getString(pathIndex);
            boolean isDirectory = cursor.getInt(typeIndex) == 0;
            infos.add(new PathInfo(path, isDirectory, cursor.getLong(timeIndex)));
        } while (cursor.moveToNext());
        cursor.close();
        return infos;
    }
}
