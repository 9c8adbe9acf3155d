/*
 * Declares a completion check, isDone, and an onCancel hook for implementers.
 */
package com.mivorio.dev86290.app230693;

public interface Cancellable {
    boolean isDone();

    void onCancel();
}
