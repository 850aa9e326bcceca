/*
 * newInstance packs an image reference and an ownership flag into the fragment arguments, which
 * survive recreation. onCreateView reads them back to choose Glide's source: a File for the user's
 * own picture, or the adapter's download URL prefix joined to the name for a received one. The
 * dialog uses a black full-screen theme without a title bar.
 */
package torvivan.strangermeet.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import torvivan.strangermeet.R;
import torvivan.strangermeet.adapter.ChatListAdapter;

import java.io.File;

/**
 * Shows one chat image full screen: the user's own image from its local file path, or a received
 * one by its name from the chat server.
 */
public class FullScreenImageFragment extends DialogFragment {
    private static final String ARG_IMAGE = "image";
    private static final String ARG_IS_OWN = "is_own";

    public static FullScreenImageFragment newInstance(String image, boolean isOwn) {
        FullScreenImageFragment fragment = new FullScreenImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        args.putBoolean(ARG_IS_OWN, isOwn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast directly, so the layout's root view must be an ImageView.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_full_screen_image, container, false);
        String image = getArguments().getString(ARG_IMAGE);
        // For example, a received "sample.png" loads from imageDownloadUrl immediately followed by
        // "sample.png". No separator is added, so the prefix must already end where the name
        // begins.
        if (getArguments().getBoolean(ARG_IS_OWN))
            Glide.with(this).load(new File(image)).into(imageView);
        else
            Glide.with(this).load(ChatListAdapter.imageDownloadUrl + image).into(imageView);
        return imageView;
    }
}
