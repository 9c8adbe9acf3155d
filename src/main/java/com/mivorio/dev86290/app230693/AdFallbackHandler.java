package com.mivorio.dev86290.app230693;

import android.view.View;

/**
 * Told when the ad banner received an ad, and when it failed to, with the root view that held it.
 */
public interface AdFallbackHandler {
	public abstract void onAdReceived();
	public abstract void onAdFailed(View view);
}
