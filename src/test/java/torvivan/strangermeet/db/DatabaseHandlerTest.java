/*
 * Exercises DatabaseHandler against Robolectric's per-test application database. Each test inserts
 * rows and reads them back through selectMessageCursor, updates read status, media status or
 * message text by id, or deletes everything. The row and intAt helpers run a fresh query every
 * time and position it, so each read sees the latest writes.
 */
package torvivan.strangermeet.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private DatabaseHandler mDb;

    @Before
    public void setUp() {
        // A fresh application per test means the autoincrement ids begin at 1 in each test.
        mDb = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private Cursor row(int position) {
        Cursor cursor = mDb.selectMessageCursor();
        cursor.moveToPosition(position);
        return cursor;
    }

    private int intAt(int position, String column) {
        Cursor cursor = row(position);
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    @Test
    public void insertMessageSavesItAndReturnsItsId() {
        // The returned value is the new row's id from the autoincrement key, 1 and then 2. The
        // arguments are type, message, sender and read status, as the column checks below confirm.
        assertEquals(1, mDb.insertMessage(0, "hello", 1, 2));
        assertEquals(2, mDb.insertMessage(1, "photo.png", 0, 0));
        Cursor cursor = row(1);
        assertEquals(1, cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_TYPE)));
        assertEquals("photo.png", cursor.getString(cursor.getColumnIndex(DatabaseHandler.COLUMN_MESSAGE)));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_FROM)));
        // Media status was never passed, so this 0 comes from the column default.
        assertEquals(0, cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_MEDIA_STATUS)));
    }

    @Test
    public void selectMessageCursorGivesEveryMessageWithLocalTimestamp() throws Exception {
        mDb.insertMessage(0, "one", 0, 0);
        mDb.insertMessage(0, "two", 1, 0);
        Cursor cursor = mDb.selectMessageCursor();
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("two", cursor.getString(cursor.getColumnIndex(DatabaseHandler.COLUMN_MESSAGE)));
        String timestamp = cursor.getString(cursor.getColumnIndex(DatabaseHandler.COLUMN_TIMESTAMP));
        // The text is parsed as local time. It lands within a minute of now only if the handler
        // converts SQLite's UTC default to local time when reading.
        long stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp).getTime();
        assertTrue(timestamp, Math.abs(System.currentTimeMillis() - stored) < 60_000);
    }

    @Test
    public void updateMessageReadStatusChangesOnlyAnExistingRow() {
        long id = mDb.insertMessage(0, "hello", 0, 0);
        // The return is the number of rows changed: 1 for the existing id, and 0 for id + 1, which
        // no row has.
        assertEquals(1, mDb.updateMessageReadStatus((int) id, 2));
        assertEquals(2, intAt(0, DatabaseHandler.COLUMN_READ_STATUS));
        assertEquals(0, mDb.updateMessageReadStatus((int) id + 1, 1));
    }

    @Test
    public void updateMediaStatusChangesTheRow() {
        long id = mDb.insertMessage(1, "/tmp/a.png", 0, 0);
        assertEquals(1, mDb.updateMediaStatus(id, 2));
        assertEquals(2, intAt(0, DatabaseHandler.COLUMN_MEDIA_STATUS));
    }

    @Test
    public void updateMessageReplacesTheFileName() {
        // Starts with a null message, which updateMessage replaces; the 1 below is the count of
        // changed rows.
        long id = mDb.insertMessage(1, null, 1, 0);
        assertEquals(1, mDb.updateMessage(id, "server.png"));
        Cursor cursor = row(0);
        assertEquals("server.png", cursor.getString(cursor.getColumnIndex(DatabaseHandler.COLUMN_MESSAGE)));
    }

    @Test
    public void deleteAllMessagesRemovesEveryRow() {
        mDb.insertMessage(0, "one", 0, 0);
        mDb.insertMessage(0, "two", 1, 0);
        // deleteAllMessages returns how many rows it removed, here both inserts.
        assertEquals(2, mDb.deleteAllMessages());
        assertEquals(0, mDb.selectMessageCursor().getCount());
    }
}
