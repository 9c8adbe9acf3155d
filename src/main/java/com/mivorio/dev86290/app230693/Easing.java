/*
 * Evaluated with a start of 0, so at half the duration the result is 0.875 times change.
 */
package com.mivorio.dev86290.app230693;

public final class Easing {
    // cubic ease-out
    public static float interpolate(final float time, final float change, final float duration) {
        return ((time / duration - 1.0f) * ((time / duration - 1.0f) * (time / duration - 1.0f)) + 1.0f) * change + 0.0f;
    }
}
