package com.mivorio.dev86290.app230693;

import android.view.ViewTreeObserver;

/**
 * Shows or dismisses the popup on layout, depending on whether the chooser
 * view is currently shown.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ActivityChooserView chooserView;

	ChooserLayoutListener(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	@Override
	public final void onGlobalLayout() {
		if (chooserView.isShowingPopup()) {
			// Dismisses the popup if the view was hidden during layout. Otherwise it shows again
			// to line up with the new layout.
			if (!chooserView.isShown()) {
				chooserView.getListPopupWindow().dismiss();
			} else {
				chooserView.getListPopupWindow().show();
				// The provider is optional and is told that the sub-UI is visible.
				if (chooserView.provider != null) {
					chooserView.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}

}
