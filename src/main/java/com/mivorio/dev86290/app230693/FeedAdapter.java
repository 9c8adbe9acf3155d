package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

/**
 * Adapter base of the RSS screens over the entries cursor of RSSActivityBase; each row uses the
 * given layout and a subclass binds it.
 */
public abstract class FeedAdapter extends ResourceCursorAdapter {

    public FeedAdapter(Context context, Cursor cursor, int layout) {
        super(context, layout, cursor, 0);
    }

    /** The entry's value of a column of RSSActivityBase's table, "" when the feed had none. */
    static String getField(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
