package com.mivorio.dev86290.app230693;

/**
 * Receives a stream URL read from an item (the first entry of a .pls/.m3u playlist, or the URL
 * itself) and a fallback URL; either may be null when none was found.
 */
public interface UrlResolveListener {
    void onUrlResolved(String url, String fallbackUrl);
}
