package com.mivorio.dev86290.app230693;

import android.view.View;

/**
 * Base of the fallback ad networks' banner stand-ins, ad services that are not rebuilt. Like
 * NullPageView it is never enabled, so AdFallbackManager and BannerView show nothing for it.
 */
abstract class DisabledBanner extends BannerView {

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
