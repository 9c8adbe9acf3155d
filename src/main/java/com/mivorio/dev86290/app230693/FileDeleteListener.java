package com.mivorio.dev86290.app230693;

/**
 * Hears the result of a DeleteTask.
 */
public interface FileDeleteListener {
    void onDeleteResult(boolean deleted);
}
