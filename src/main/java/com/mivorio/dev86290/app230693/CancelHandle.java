/*
 * A single cancel operation whose flag says whether running work may be interrupted.
 */
package com.mivorio.dev86290.app230693;

public interface CancelHandle {
    boolean cancel(final boolean mayInterruptIfRunning);
}
