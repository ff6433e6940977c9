/*
 * Builds one pager page from the photo_viewer layout and fills the title, caption and photo from
 * the page's arguments Bundle. Everything the page needs is kept in those arguments, so a page
 * that the FragmentManager recreates shows the same photo and the same caption state. The photo
 * comes from ImageLoader, either straight from its cache or later through an ImageTarget.
 */
package com.syletra.black.sad.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo with its title and caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /** Null when the FragmentManager recreated this page; onCreateView then takes the app's. */
    private ImageLoader imageLoader;
    private View captions;

    /**
     * The asset path is relative to the assets folder, the form in which ImageLoader opens it.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.captions);
        captions.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        getActivity().registerForContextMenu(photo);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        // The tag is set before the load starts, so an ImageTarget that delivers later finds its
        // own path and sets the image, while a view rebound to another path carries a different
        // tag.
        photo.setTag(assetPath);
        BitmapDrawable cached = imageLoader.loadDrawable(assetPath, new ImageTarget(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // On a cache hit the tag is cleared, just as ImageTarget clears it after a late
            // delivery.
            photo.setTag(null);
        }
        return view;
    }

    /** Shows or hides the title and caption, with a short fade when animate. */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // The new state is stored in the arguments first, so a view created later, or after
        // recreation, starts with it even when no view exists yet.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captions == null) {
            return;
        }
        if (animate) {
            // Alpha goes from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(300);
            captions.startAnimation(fade);
        }
        captions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
