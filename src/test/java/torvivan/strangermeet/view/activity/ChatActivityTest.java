/*
 * Drives ChatActivity under Robolectric against rows written through DatabaseHandler before
 * launch, then checks how each row renders. The checks cover which side it sits on, which text and
 * image parts show, the time format, and the read and media status icons. Launching through the
 * package's launcher intent also checks the manifest entry and application setup. Helpers scroll a
 * row into view and drain the main looper before reading its views, and waitFor polls until
 * Glide's background loads complete.
 */
package torvivan.strangermeet.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import torvivan.strangermeet.AppClass;
import torvivan.strangermeet.R;
import torvivan.strangermeet.adapter.ChatListAdapter;
import torvivan.strangermeet.db.DatabaseHandler;
import torvivan.strangermeet.db.SQLiteHelper;
import torvivan.strangermeet.view.fragment.FullScreenImageFragment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private DatabaseHandler mDb;
    private ChatActivity mActivity;
    private String mImagePath;

    @Before
    public void setUp() throws Exception {
        // The public constructor points the shared handler at this test's application.
        mDb = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Copies a sample image into the cache directory so own-image rows point at a real local
        // file Glide can decode. The source path is relative to the test's working directory.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.png");
        Files.copy(new File("stubs/api/post/image/sample.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        mImagePath = image.getPath();
    }

    private void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher entry is anything other than ChatActivity.
        assertEquals(ChatActivity.class.getName(), launch.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(ChatActivity.class, launch).setup().get();
        // Runs posted work, such as the first layout pass, before any row is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.rv_chat);
        // Scrolling first makes the list create a holder for a position that may be off screen.
        // Without it, findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, so about five seconds. The looper is drained each
        // round so results posted back to the main thread can run. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int iconOf(View row, int id) {
        // Reads which drawable resource the icon was created from, through Robolectric's shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void appStartsOnTheStoredConversation() {
        mDb.insertMessage(0, "hi", 0, 0);
        mDb.insertMessage(0, "hello", 1, 0);
        start();
        // Confirms the application class set its static context and preferences holder during
        // launch.
        assertNotNull(AppClass.mContext);
        assertNotNull(AppClass.mSharedPreference);
        assertEquals(2, ((RecyclerView) mActivity.findViewById(R.id.rv_chat)).getAdapter().getItemCount());
        // Position 1 is the second insert, and sender 1 puts its text on the left.
        assertEquals("hello", text(row(1), R.id.tv_left));
    }

    @Test
    public void sentTextShowsOnTheRightWithTimeAndReadStatus() {
        // Read statuses 0, 1 and 2 map, in row order, to the pending, sent and read icons checked
        // below.
        for (int status = 0; status < 3; status++)
            mDb.insertMessage(0, "sent " + status, 0, status);
        start();
        View row = row(0);
        assertEquals(View.VISIBLE, visibility(row, R.id.lay_right));
        assertEquals(View.GONE, visibility(row, R.id.lay_left));
        assertEquals(View.GONE, visibility(row, R.id.lay_iv_right));
        assertEquals("sent 0", text(row, R.id.tv_right));
        // The time shows as a two-digit hour and minute followed by AM or PM.
        assertTrue(text(row, R.id.tv_timestamp_right).matches("\\d\\d:\\d\\d (AM|PM)"));
        assertEquals(R.drawable.ic_msg_pending, iconOf(row, R.id.iv_status_right));
        assertEquals(R.drawable.ic_msg_sent, iconOf(row(1), R.id.iv_status_right));
        assertEquals(R.drawable.ic_msg_read, iconOf(row(2), R.id.iv_status_right));
    }

    @Test
    public void receivedTextShowsOnTheLeft() {
        mDb.insertMessage(0, "from them", 1, 0);
        start();
        View row = row(0);
        assertEquals(View.VISIBLE, visibility(row, R.id.lay_left));
        assertEquals(View.GONE, visibility(row, R.id.lay_right));
        assertEquals(View.GONE, visibility(row, R.id.lay_iv_left));
        assertEquals("from them", text(row, R.id.tv_left));
        assertTrue(text(row, R.id.tv_timestamp_left).matches("\\d\\d:\\d\\d (AM|PM)"));
    }

    @Test
    public void sentImageOverlayFollowsMediaStatus() {
        // Sent images with media status 0, 1 and 2. The checks below show row 0 uploading
        // (spinner, dimmed), row 1 waiting (retry button, dimmed) and row 2 uploaded (full
        // opacity, no overlay).
        for (int status = 0; status < 3; status++)
            mDb.updateMediaStatus(mDb.insertMessage(1, mImagePath, 0, 1), status);
        start();
        View uploading = row(0);
        assertEquals(View.GONE, visibility(uploading, R.id.tv_right));
        assertEquals(View.VISIBLE, visibility(uploading, R.id.lay_iv_right));
        assertEquals(View.VISIBLE, visibility(uploading, R.id.pb_iv_right));
        assertEquals(View.GONE, visibility(uploading, R.id.btn_upload));
        // Compared with zero tolerance, so the adapter must set exactly 0.4f.
        assertEquals(0.4f, uploading.findViewById(R.id.iv_right).getAlpha(), 0f);
        View toUpload = row(1);
        assertEquals(View.GONE, visibility(toUpload, R.id.pb_iv_right));
        assertEquals(View.VISIBLE, visibility(toUpload, R.id.btn_upload));
        assertEquals(0.4f, toUpload.findViewById(R.id.iv_right).getAlpha(), 0f);
        View uploaded = row(2);
        assertEquals(View.GONE, visibility(uploaded, R.id.pb_iv_right));
        assertEquals(View.GONE, visibility(uploaded, R.id.btn_upload));
        assertEquals(1.0f, uploaded.findViewById(R.id.iv_right).getAlpha(), 0f);
    }

    @Test
    public void retryStartsTheUploadOver() {
        mDb.updateMediaStatus(mDb.insertMessage(1, mImagePath, 0, 1), ChatListAdapter.CURRENT_MEDIA_TO_UPLOAD);
        start();
        // The click goes through the adapter's listener to onRetryUpload, which writes the
        // uploading status and swaps the cursor. Idling lets the rebind run.
        row(0).findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor cursor = mDb.selectMessageCursor();
        cursor.moveToFirst();
        assertEquals(ChatListAdapter.CURRENT_MEDIA_UPLOADING, cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_MEDIA_STATUS)));
        // row(0) is fetched again because the cursor swap rebinds the list.
        assertEquals(View.VISIBLE, visibility(row(0), R.id.pb_iv_right));
        assertEquals(View.GONE, visibility(row(0), R.id.btn_upload));
    }

    @Test
    public void receivedImageLoadsFromTheChatServerOrShowsThePlaceholder() throws Exception {
        // Row 0 names a file on the chat server. Row 1 has no name yet, so it keeps the
        // placeholder and its spinner.
        mDb.insertMessage(1, "sample.png", 1, 0);
        mDb.insertMessage(1, null, 1, 0);
        start();
        View waiting = row(1);
        assertEquals(R.drawable.placehoder, iconOf(waiting, R.id.iv_left));
        assertEquals(View.VISIBLE, visibility(waiting, R.id.pb_iv_left));
        View loaded = row(0);
        assertEquals(View.VISIBLE, visibility(loaded, R.id.lay_iv_left));
        // The spinner hides when the remote load finishes, which happens off the main thread, so
        // the test polls for it.
        waitFor(() -> visibility(loaded, R.id.pb_iv_left) == View.GONE);
    }

    @Test
    public void tappingAnImageOpensItFullScreen() throws Exception {
        mDb.insertMessage(1, mImagePath, 0, 1);
        start();
        row(0).findViewById(R.id.lay_iv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the dialog up by the same tag it was shown with.
        FullScreenImageFragment fragment = (FullScreenImageFragment) mActivity.getSupportFragmentManager().findFragmentByTag("");
        ImageView image = fragment.getView().findViewById(R.id.iv_full_screen);
        // An own image loads from its file path asynchronously, so the test waits for a drawable
        // to appear.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void noonShowsAsTwelveOnTheTwelveHourClock() {
        long id = mDb.insertMessage(0, "lunch", 0, 1);
        // Stored as UTC, as the table default is, for 12:30 local time.
        new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "update " + DatabaseHandler.TABLE_CONVERSATION + " set timestamp = datetime(?, 'utc') where _id = ?",
                new Object[]{"2026-12-16 12:30:00", id});
        start();
        // Noon must read 12, not 00 or 0 as a 24-hour or zero-based hour pattern would give.
        assertEquals("12:30 PM", text(row(0), R.id.tv_timestamp_right));
    }
}
