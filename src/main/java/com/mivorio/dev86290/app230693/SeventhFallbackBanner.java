package com.mivorio.dev86290.app230693;

import android.view.View;

/**
 * Stand-in for the seventh fallback ad network's banner, an ad service that is not rebuilt. Like NullPageView it is never
 * enabled, so AdFallbackManager and BannerView show nothing for it.
 */
public final class SeventhFallbackBanner extends BannerView {

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final int getViewStubId() {
        return 0;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean onViewInflated(View view) {
        return false;
    }
}
