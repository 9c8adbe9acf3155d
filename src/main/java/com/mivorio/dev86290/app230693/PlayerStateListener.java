package com.mivorio.dev86290.app230693;

/**
 * Define a type for observing PlayerState change event
 */
public interface PlayerStateListener {
}
