/*
 * Opens the app's SQLite file and builds the single conversation table, using the column names
 * that DatabaseHandler defines. Any version change drops the table and builds it again, empty.
 */
package torvivan.strangermeet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the conversation table that DatabaseHandler reads and writes. The timestamp default is
 * SQLite's CURRENT_TIMESTAMP, which is UTC.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "strangermeet.db";
    /**
     * Raising this number makes existing databases go through onUpgrade on their next open.
     */
    private static final int DATABASE_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A row inserted without media status gets 0, and its timestamp is filled by SQLite at
        // insert time. Callers therefore only supply type, message, sender and read status.
        db.execSQL("create table " + DatabaseHandler.TABLE_CONVERSATION + " ("
                + DatabaseHandler.COLUMN_ID + " integer primary key autoincrement, "
                + DatabaseHandler.COLUMN_TYPE + " integer, "
                + DatabaseHandler.COLUMN_MESSAGE + " text, "
                + DatabaseHandler.COLUMN_FROM + " integer, "
                + DatabaseHandler.COLUMN_READ_STATUS + " integer, "
                + DatabaseHandler.COLUMN_MEDIA_STATUS + " integer default 0, "
                + DatabaseHandler.COLUMN_TIMESTAMP + " datetime default CURRENT_TIMESTAMP)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops instead of migrating, so every stored message is discarded before the table is
        // recreated.
        db.execSQL("drop table if exists " + DatabaseHandler.TABLE_CONVERSATION);
        onCreate(db);
    }
}
