/*
 * SQLite open helper for the recent-history database. It takes the database name, cursor factory
 * and version from HistoryDao and creates the table from the DAO's SQL. On a version change it
 * drops and recreates the table, which discards all stored history.
 */
package com.pelbetor.unziptoolextrator.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class HistoryDbHelper extends SQLiteOpenHelper {
    final HistoryDao dao;

    HistoryDbHelper(HistoryDao historyDao, Context context) {
        super(context, "recently_history_db", historyDao.getCursorFactory(), historyDao.getVersion());
        this.dao = historyDao;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.dao.createTableSql());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ").append(this.dao.getTableName()).toString());
        onCreate(db);
    }
}
