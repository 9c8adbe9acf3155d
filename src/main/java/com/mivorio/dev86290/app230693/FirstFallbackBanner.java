package com.mivorio.dev86290.app230693;

/**
 * Stand-in for the first fallback ad network's banner, an ad service that is not rebuilt: never enabled (see DisabledBanner).
 */
public final class FirstFallbackBanner extends DisabledBanner {
}
