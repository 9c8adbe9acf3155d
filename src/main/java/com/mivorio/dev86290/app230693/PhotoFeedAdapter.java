package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Grid cells of the photo feed: each entry's image, loaded through the shared Volley ImageLoader,
 * and in the text layout its title.
 */
public class PhotoFeedAdapter extends FeedAdapter {
    private static ImageLoader imageLoader = null;

    public PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
        super(context, cursor, layout);
    }

    /** Sets the loader that every PhotoFeedAdapter uses from now on. */
    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.photo_feed_entry_image);
        if (image != null) {
            image.setImageUrl(getField(cursor, "image"), imageLoader);
        }
        TextView title = (TextView) view.findViewById(R.id.photo_feed_entry_title);
        if (title != null) {
            title.setText(getField(cursor, "title"));
        }
    }
}
