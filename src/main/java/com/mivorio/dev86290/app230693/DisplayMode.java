package com.mivorio.dev86290.app230693;

/**
 * How an RSS screen shows an entry that is tapped.
 */
public enum DisplayMode {
    /** The entry opens in the screen's detail activity, with the photo options of putPhotoExtras. */
    SHOW_RSS_CONTENT
}
