/*
 * Lists the stored conversation in a vertical RecyclerView fed by a DatabaseHandler cursor, and
 * serves as the adapter's callback. When a row asks to retry an upload, that message's media
 * status is set to uploading and a freshly queried cursor replaces the old one. The list then
 * redraws the row from the new status.
 */
package torvivan.strangermeet.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import torvivan.strangermeet.R;
import torvivan.strangermeet.adapter.ChatListAdapter;
import torvivan.strangermeet.db.DatabaseHandler;

/**
 * The launcher activity: shows the stored conversation and restarts uploads that the list asks to
 * retry.
 */
public class ChatActivity extends AppCompatActivity implements ChatListAdapter.OnChatListAdapterInteractionListener {
    private ChatListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatListAdapter(this, DatabaseHandler.getInstance(getApplicationContext()).selectMessageCursor(), this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRetryUpload(String filePath, long messageId) {
        DatabaseHandler db = DatabaseHandler.getInstance(getApplicationContext());
        // The write must come before the new query, or the re-read cursor would still carry the
        // old status.
        db.updateMediaStatus(messageId, ChatListAdapter.CURRENT_MEDIA_UPLOADING);
        // changeCursor closes the previous cursor only after the adapter has moved to this one.
        mAdapter.changeCursor(db.selectMessageCursor());
    }
}
