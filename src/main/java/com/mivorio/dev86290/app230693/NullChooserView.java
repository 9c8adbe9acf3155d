/*
 * A BannerView whose overrides all report nothing to show. Both resource ids are zero, createView
 * returns null, and show, showAnimated and isEnabled each return false. Callers therefore get a
 * banner that refuses every request to display and never inflates a layout.
 */
package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullChooserView extends BannerView {

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final boolean onViewInflated(View view) {
        return false;
    }

	@Override
	protected final int getViewStubId() {
		return 0;
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public final boolean show(Activity parentActivity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity parentActivity, ViewGroup viewGroup, Direction direction) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }
}
