package com.mivorio.dev86290.app230693;

/**
 * Define a type for observing PlayerCommand execution request
 */
public interface PlayerCommandListener {
}
