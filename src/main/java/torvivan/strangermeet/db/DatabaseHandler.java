/*
 * Reads and writes chat messages in one SQLite table through a lazily created shared instance.
 * Each write method opens a writable database through a new SQLiteHelper, runs one insert, update
 * or delete, closes the connection and returns the row id or the count of affected rows.
 * selectMessageCursor instead leaves its connection open until the returned cursor is closed. The
 * column constants are the names ChatListAdapter uses to read each row.
 */
package torvivan.strangermeet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHandler {
    private final static String TAG = DatabaseHandler.class.getSimpleName();

    /**
     * Created on the first getInstance call. Because the constructor is public and writes the
     * static mContext, any later direct construction replaces the context that the shared instance
     * uses too.
     */
    private static DatabaseHandler mDBHandler = null;
    private static Context mContext = null;

    public static final String TABLE_CONVERSATION = "table_conversation";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FROM = "is_from";
    public static final String COLUMN_READ_STATUS = "read_status";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_MEDIA_STATUS = "media_status";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_TYPE = "message_type";


    public DatabaseHandler(Context context) {
        mContext = context;
    }

    public static DatabaseHandler getInstance(Context context) {
        if (mDBHandler == null)
            mDBHandler = new DatabaseHandler(context);
        return mDBHandler;
    }

    /**
     * A false argument gives a writable database. Every caller in this class passes false,
     * including the query method.
     */
    private SQLiteDatabase getDBConnection(boolean isReadable) {
        if (isReadable)
            return new SQLiteHelper(mContext).getReadableDatabase();
        else
            return new SQLiteHelper(mContext).getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert. Media status and timestamp are
     * not set here, so they take the table's column defaults, if any.
     */
    public long insertMessage(int type, String message, int isFrom, int readStatus){
        long retVal = 0 ;
        SQLiteDatabase db = getDBConnection(false);
        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.COLUMN_TYPE, type);
        values.put(DatabaseHandler.COLUMN_MESSAGE, message);
        values.put(DatabaseHandler.COLUMN_FROM, isFrom);
        values.put(DatabaseHandler.COLUMN_READ_STATUS, readStatus);

        retVal = db.insert(DatabaseHandler.TABLE_CONVERSATION, null, values);

        db.close();
        return retVal;
    }

    /**
     * The database stays open because the returned cursor reads from it. The caller owns and
     * closes the cursor, which closes the database too.
     */
    public Cursor selectMessageCursor() {
        Cursor cursor = null;
        final SQLiteDatabase db = getDBConnection(false);
        // datetime(timestamp, 'localtime') converts the stored value from UTC to device local
        // time. The alias keeps the column name equal to COLUMN_TIMESTAMP so the adapter can find
        // it. With no ORDER BY, rows come back in the order SQLite returns them.
        String selectQuery = "select  "+ COLUMN_ID + ", " + COLUMN_TYPE + ", " + COLUMN_MESSAGE + ", " + COLUMN_FROM + ", " + COLUMN_READ_STATUS + ", " + COLUMN_MEDIA_STATUS + ", " + "datetime(timestamp, 'localtime') " + " as timestamp" + " from " + TABLE_CONVERSATION ;
        // Overrides close so that closing the cursor also closes the database connection it reads
        // from.
        cursor = new CursorWrapper(db.rawQuery(selectQuery,null)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };

        return cursor;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this id.
     */
    public long updateMessageReadStatus(int id, int status){
        long retVal = 0 ;
        SQLiteDatabase db = getDBConnection(false);
        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.COLUMN_READ_STATUS, status);

        retVal = db.update(DatabaseHandler.TABLE_CONVERSATION, values, DatabaseHandler.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
        return retVal;
    }

    public long updateMediaStatus(long id, int status){
        long retVal = 0 ;
        SQLiteDatabase db = getDBConnection(false);
        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.COLUMN_MEDIA_STATUS, status);

        retVal = db.update(DatabaseHandler.TABLE_CONVERSATION, values, DatabaseHandler.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
        return retVal;
    }

    /**
     * Overwrites the message column, which for image rows is the path or name that ChatListAdapter
     * loads from.
     */
    public long updateMessage(long id, String fileName){
        long retVal = 0 ;
        SQLiteDatabase db = getDBConnection(false);
        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.COLUMN_MESSAGE, fileName);

        retVal = db.update(DatabaseHandler.TABLE_CONVERSATION, values, DatabaseHandler.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
        return retVal;
    }

    public long deleteAllMessages(){
        long retVal = 0 ;
        SQLiteDatabase db = getDBConnection(false);

        // A null where clause removes every row. The return value is the number of rows deleted.
        retVal = db.delete(DatabaseHandler.TABLE_CONVERSATION, null, null);
        db.close();
        return retVal;
    }
}
