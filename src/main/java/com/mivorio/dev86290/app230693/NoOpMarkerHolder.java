/*
 * Holds the one shared NoOpMarker, created when this class first loads.
 */
package com.mivorio.dev86290.app230693;

final class NoOpMarkerHolder {
    public static final NoOpMarker INSTANCE = new NoOpMarker((byte) 0);
}
