/*
 * Adapts a Cursor to a RecyclerView. The item count is the cursor's row count, and each bind first
 * moves the single shared cursor to the requested row, then passes it to the subclass.
 * changeCursor swaps in a new cursor and redraws the list before the old cursor is closed.
 */
package torvivan.strangermeet.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor: one item a row, bound by moving the cursor to that row.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Shared by every bind, so its position is wherever the last bind moved it. Subclasses should
     * read the row only inside their own bind call.
     */
    private Cursor mCursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mCursor = cursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // For example, position 3 moves to the fourth row of the query, and the subclass reads
        // that row.
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        // A null cursor gives an empty list instead of an exception.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Shows the rows of a fresh cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        if (old != null)
            old.close();
    }
}
