package com.mivorio.dev86290.app230693;

/**
 * Receives the result of a StreamInfoTask on the main thread.
 */
public interface StreamStatusListener {
    void onStreamResult(StreamStatus status);
}
