package com.mivorio.dev86290.app230693;

/**
 * Stand-in for the sixth fallback ad network's banner, an ad service that is not rebuilt: never enabled (see DisabledBanner).
 */
public final class SixthFallbackBanner extends DisabledBanner {
}
