/*
 * Binds rows from a message cursor to chat bubbles in a RecyclerView. Each row goes to the right
 * side when COLUMN_FROM is 0 and to the left otherwise, and shows text or an image depending on
 * COLUMN_TYPE. Sent images load from a local file path and show upload progress or a retry button
 * according to COLUMN_MEDIA_STATUS. Received images are fetched from a server URL built from the
 * stored name. Tapping any image opens FullScreenImageFragment, and retry taps go to the listener
 * passed to the public constructor.
 */
package torvivan.strangermeet.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import torvivan.strangermeet.R;
import torvivan.strangermeet.db.DatabaseHandler;
import torvivan.strangermeet.view.fragment.FullScreenImageFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatListAdapter extends CursorRecyclerViewAdapter<ChatListAdapter.ChatViewHolder> {
    private static final String TAG = ChatListAdapter.class.getSimpleName();
    private Context mContext;
    public static final int PART_MEDIA_TO_DOWNLOAD = 0;
    public static final int PART_MEDIA_DOWNLOADING = 1;
    public static final int PART_MEDIA_DOWNLOADED = 2;

    /**
     * These are the COLUMN_MEDIA_STATUS values that onBindViewHolder switches on for sent images:
     * 0 shows a spinner over a dimmed image, 1 shows the retry button over a dimmed image, and 2
     * shows the image at full opacity.
     */
    public static final int CURRENT_MEDIA_UPLOADING =0;
    public static final int CURRENT_MEDIA_TO_UPLOAD = 1;
    public static final int CURRENT_MEDIA_UPLOADED = 2;
    /**
     * Matches the date-then-24-hour-time text that DatabaseHandler.selectMessageCursor produces
     * with SQLite's datetime().
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pads hours and minutes to two digits, so 7 becomes "07".
     */
    DecimalFormat df =  new DecimalFormat("00");
    private OnChatListAdapterInteractionListener mListener;
    /**
     * Received image names stored in the message column are appended to this base to form the
     * download URL.
     */
    public final static String imageDownloadUrl = "https://chat-server.example:4000/api/post/image/";

    /**
     * Leaves mContext and mListener null, so it is only reached through the public constructor,
     * which sets both.
     */
    private ChatListAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * The context must be an AppCompatActivity, because the image click handlers cast it to reach
     * its fragment manager. A null listener makes retry taps do nothing.
     */
    public ChatListAdapter(Context context, Cursor c, OnChatListAdapterInteractionListener listener) {
        this(context, c);
        mContext = context;
        mListener = listener;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_row, parent, false);

        return new ChatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, Cursor cursor) {
        // Columns are looked up by name, so the cursor must contain every column read here, as the
        // query in DatabaseHandler.selectMessageCursor does.
        final long messageId = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_ID));
        int from = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_FROM));
        int readStatus = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_READ_STATUS));
        final String text = cursor.getString(cursor.getColumnIndex(DatabaseHandler.COLUMN_MESSAGE));
        int type = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_TYPE));
        int mediaStatus = cursor.getInt(cursor.getColumnIndex(DatabaseHandler.COLUMN_MEDIA_STATUS));
        String timeStamp = cursor.getString(cursor.getColumnIndex(DatabaseHandler.COLUMN_TIMESTAMP));
        String time = getFormattedTime(timeStamp);
        if(from == 0) {
            // Message sent by this user: shown on the right
            switch (type) {
                // Type 0 is text. The image container is hidden because a recycled holder may have
                // shown an image for an earlier row.
                case 0:
                    holder.mTvRightText.setText(text);
                    holder.mTvRightText.setVisibility(View.VISIBLE);
                    holder.mLayIvRight.setVisibility(View.GONE);
                    break;
                // Type 1 is an image. For sent rows the message text is a local file path.
                case 1:
                    holder.mTvRightText.setVisibility(View.GONE);
                    holder.mLayIvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                            // The flag is true here and false for received images, so the fragment
                            // knows whether it is given a local path or a server name.
                            FullScreenImageFragment fullScreenImageFragment = FullScreenImageFragment.newInstance(text, true);
                            fullScreenImageFragment.show(ft,"");
                        }
                    });
                    Glide.with(mContext).load(new File(text)).centerCrop().into(holder.mIvRight);
                    holder.mBtnUpload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mListener != null){
                                // Passes the file path and the row id, which is the key that
                                // DatabaseHandler.updateMediaStatus and updateMessage use.
                                mListener.onRetryUpload(text, messageId);
                            }
                        }
                    });
                    // A status outside 0 to 2 matches no case, so the spinner, button and alpha
                    // keep whatever state the recycled holder had.
                    switch (mediaStatus) {
                        case CURRENT_MEDIA_UPLOADING:
                            holder.mPbIvRight.setVisibility(View.VISIBLE);
                            holder.mBtnUpload.setVisibility(View.GONE);
                            holder.mIvRight.setAlpha(0.4f);
                            break;

                        case CURRENT_MEDIA_TO_UPLOAD:
                            holder.mPbIvRight.setVisibility(View.GONE);
                            holder.mBtnUpload.setVisibility(View.VISIBLE);
                            holder.mIvRight.setAlpha(0.4f);
                            break;

                        case CURRENT_MEDIA_UPLOADED:
                            holder.mPbIvRight.setVisibility(View.GONE);
                            holder.mBtnUpload.setVisibility(View.GONE);
                            holder.mIvRight.setAlpha(1.0f);
                            break;
                    }
                    holder.mLayIvRight.setVisibility(View.VISIBLE);
                    break;
            }
            holder.mTvRightTimeStamp.setText(time);
            // Read status 0, 1 and 2 select the pending, sent and read icons. Any other value
            // leaves the icon from the holder's previous row.
            switch (readStatus){
                case 0:
                    holder.mIvStatusRight.setImageResource(R.drawable.ic_msg_pending);
                    break;

                case 1:
                    holder.mIvStatusRight.setImageResource(R.drawable.ic_msg_sent);
                    break;
                case 2:
                    holder.mIvStatusRight.setImageResource(R.drawable.ic_msg_read);
                    break;
            }
            // Both side containers are set on every bind, because a holder may be reused for a row
            // on the other side.
            holder.mLayRight.setVisibility(View.VISIBLE);
            holder.mLayLeft.setVisibility(View.GONE);
        } else {
            // Message from the other user: shown on the left
            switch (type) {
                case 0:
                    holder.mTvLeftText.setText(text);
                    holder.mTvLeftText.setVisibility(View.VISIBLE);
                    holder.mLayIvLeft.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.mTvLeftText.setVisibility(View.GONE);
                    holder.mLayIvLeft.setVisibility(View.VISIBLE);
                    // A null name means the received image cannot be fetched yet. The else branch
                    // then shows a placeholder with a spinner.
                    if (text!=null) {
                        // For example, a stored name "a.jpg" yields the base URL followed by
                        // "a.jpg".
                        String imageUrl = imageDownloadUrl +  text;
                        holder.mPbIvLeft.setVisibility(View.VISIBLE);
                        // The spinner is hidden only in onResourceReady, so it stays visible after
                        // a failed load. Both callbacks return false, which lets Glide still
                        // handle setting the result or error on the view. DiskCacheStrategy.ALL
                        // caches the downloaded source and the cropped result.
                        Glide.with(mContext).load(imageUrl).placeholder(R.drawable.placehoder).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.mPbIvLeft.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(holder.mIvLeft);
                        holder.mLayIvLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentTransaction ft = ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
                                FullScreenImageFragment fullScreenImageFragment = FullScreenImageFragment.newInstance(text, false);
                                fullScreenImageFragment.show(ft,"");
                            }
                        });
                    }else{
                        // Cancels any earlier Glide request bound to this view, so a late load for
                        // a previous row cannot replace the placeholder.
                        Glide.clear(holder.mIvLeft);
                        holder.mLayIvLeft.setOnClickListener(null);
                        holder.mIvLeft.setImageResource(R.drawable.placehoder);
                        holder.mPbIvLeft.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            holder.mTvLeftTimeStamp.setText(time);
            holder.mLayLeft.setVisibility(View.VISIBLE);
            holder.mLayRight.setVisibility(View.GONE);
        }
    }

    /**
     * Finds every child view once per inflated row. onBindViewHolder then only toggles visibility
     * and content on these references.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mLayLeft;
        private ViewGroup mLayRight;
        private TextView mTvLeftText;
        private TextView mTvRightText;
        private TextView mTvLeftTimeStamp;
        private TextView mTvRightTimeStamp;
        private ViewGroup mLayIvLeft;
        private ViewGroup mLayIvRight;
        private ImageView mIvLeft;
        private ImageView mIvRight;
        private ImageView mIvStatusRight;
        private ProgressBar mPbIvLeft;
        private ProgressBar mPbIvRight;
        private Button mBtnUpload;

        public ChatViewHolder(View view) {
            super(view);
            mLayLeft = view.findViewById(R.id.lay_left);
            mLayRight = view.findViewById(R.id.lay_right);
            mTvLeftText = view.findViewById(R.id.tv_left);
            mTvRightText = view.findViewById(R.id.tv_right);
            mIvStatusRight = view.findViewById(R.id.iv_status_right);
            mTvLeftTimeStamp = view.findViewById(R.id.tv_timestamp_left);
            mTvRightTimeStamp = view.findViewById(R.id.tv_timestamp_right);
            mLayIvLeft = view.findViewById(R.id.lay_iv_left);
            mLayIvRight = view.findViewById(R.id.lay_iv_right);
            mIvLeft = view.findViewById(R.id.iv_left);
            mIvRight = view.findViewById(R.id.iv_right);
            mPbIvLeft = view.findViewById(R.id.pb_iv_left);
            mPbIvRight = view.findViewById(R.id.pb_iv_right);
            mBtnUpload = view.findViewById(R.id.btn_upload);
        }
    }

    /**
     * Renders the stored time on a 12-hour clock. Calendar.HOUR runs 0–11, so its 0 is shown as 12
     * ("12:30 PM"). A parse failure gives an empty string.
     */
    private String getFormattedTime(String timestamp) {
        try {
            Date date = format.parse(timestamp);
            String timeStr;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Worked example: a time of 13:07 gives Calendar.HOUR 1 and MINUTE 7, which format to
            // "01:07", and AM_PM PM adds " PM".
            timeStr = df.format(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" + df.format(cal.get(Calendar.MINUTE));
            String am_pm = "";
            if (cal.get(Calendar.AM_PM) == Calendar.AM)
                am_pm = "AM";
            else
                am_pm = "PM";
            return timeStr + " " + am_pm;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Implemented by the screen that owns the adapter. It receives the local path and row id of a
     * sent image whose retry button was tapped.
     */
    public interface OnChatListAdapterInteractionListener{
        void onRetryUpload(String filePath, long messageId);
    }
}
