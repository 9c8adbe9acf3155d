/*
 * Focus callbacks; AudioFocusHelper passes canDuck true only for a transient loss that permits
 * ducking.
 */
package com.mivorio.dev86290.app230693;

public interface AudioFocusListener {
    void onFocusGained();

    void onFocusLost(final boolean canDuck);
}
