package com.mivorio.dev86290.app230693;

/**
 * Empty placeholder object; holds no state
 */
public final class NoOpMarker {
    private NoOpMarker() {
    }

    /**
     * The byte parameter is unused. It lets the holder build the one instance while the
     * no-argument constructor stays private.
     */
    NoOpMarker(byte b) {
        this();
    }
}
