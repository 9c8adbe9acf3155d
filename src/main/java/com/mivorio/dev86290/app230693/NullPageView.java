/*
 * A BannerView whose overrides all do nothing: the resource ids are 0, createView returns null,
 * and show, showAnimated, onViewInflated and isEnabled all return false. It can stand wherever a
 * BannerView is expected without inflating or displaying anything.
 */
package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullPageView
        extends BannerView {

    @Override
    protected final int getViewStubId() {
        return 0;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public final boolean show(
            Activity activity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity,
                                      ViewGroup viewGroup, Direction slideDirection) {
        return false;
    }

    @Override
    protected final boolean onViewInflated(View view) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }
}
