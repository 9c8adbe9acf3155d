/*
 * Swaps a replacement banner into an ad's view when that ad fails to load, and resets the choice
 * when an ad arrives. onAdFailed walks the fallback slots after the current one and may lazily
 * create the chosen adapter. The adapter is pointed back at this handler and its layout is
 * inflated in place of the failed view through ViewReplacer. The inflated view is then handed to
 * the adapter. Every field is static, so all instances share one position and one set of cached
 * adapters.
 */
package com.mivorio.dev86290.app230693;

import android.view.View;

public final class AdFallbackManager implements AdFallbackHandler {
	private static final boolean leadBoltEnabled = false;
	private static final boolean fallbackLogging = false;
	private static int firstNetworkId = View.NO_ID;
	private static int secondNetworkId = View.NO_ID;
	private static int thirdNetworkId = View.NO_ID;
	private static int fourthNetworkId = 0;
	private static int fifthNetworkId = View.NO_ID;
	private static int sixthNetworkId = View.NO_ID;
	private static int seventhNetworkId = View.NO_ID;
	private static int eighthNetworkId = View.NO_ID;
	private static int ninthNetworkId = View.NO_ID;
	private static int tenthNetworkId = View.NO_ID;
	private static int eleventhNetworkId = View.NO_ID;
	private static int twelfthNetworkId = View.NO_ID;
	private static int thirteenthNetworkId = View.NO_ID;
	private static int fourteenthNetworkId = View.NO_ID;
	private static boolean fallbackStarted = false;

	private static FirstFallbackBanner adapterOne;
	private static SecondFallbackBanner adapterTwo;
	private static ThirdFallbackBanner adapterThree;
	private static LeadBoltBanner leadBoltAdapter;
	private static FifthFallbackBanner adapterFive;
	private static SixthFallbackBanner adapterSix;
	private static SeventhFallbackBanner adapterSeven;
	/**
	 * Evaluates to 7 whether leadBoltEnabled is set or not, since max(1, 7) and max(0, 7) are both
	 * 7.
	 */
	private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
	private static int currentIndex = 0;

	public AdFallbackManager() {

	}

	static void releaseAll() {
	}

	static void resetAll() {
	}

	static void clearAll() {
	}

	@Override
	public final void onAdReceived() {
		// A success moves back to the start, so the next failure searches from slot 1 again.
		currentIndex = 0;
	}

	@Override
	public final void onAdFailed(View view) {
		if (view == null) {
			return;
		}
		BannerView banner = null;
		// The search starts one past the last slot tried. With currentIndex 0, the loop covers
		// slots 1 through 7.
		int startIndex = currentIndex + 1;
		for (int idx = startIndex; idx <= maxFallbackIndex; idx++) {
			if (leadBoltEnabled && idx == -1) {
				if (leadBoltAdapter == null) {
					leadBoltAdapter = new LeadBoltBanner();
				}
				banner = leadBoltAdapter;
				break;
			}
		}
		// Advances by exactly one per failure, whether or not a banner was picked. After seven
		// failures without a success, startIndex is 8 and the loop body no longer runs.
		currentIndex = startIndex;
		View inflatedView = null;
		if (banner != null) {
			banner.fallbackHandler = this;
			banner.shown = true;
		}
		if (null != banner) {
			inflatedView = ViewReplacer.replaceView(view, banner.getLayoutResId());
			if (inflatedView != null) {
				banner.onViewInflated(inflatedView);
			}
		}
	}
}
