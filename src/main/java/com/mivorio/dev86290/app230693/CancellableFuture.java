/*
 * Extends CancelHandle without declaring any methods of its own.
 */
package com.mivorio.dev86290.app230693;

public interface CancellableFuture extends CancelHandle {
}
