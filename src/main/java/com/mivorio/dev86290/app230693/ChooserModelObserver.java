/*
 * Only onChanged is overridden, so updateAppearance runs when the model changes but not when it is
 * invalidated.
 */
package com.mivorio.dev86290.app230693;

import android.database.DataSetObserver;

/**
 * Passes data model changes on to ActivityChooserView.updateAppearance.
 */
final class ChooserModelObserver extends DataSetObserver {

	final ActivityChooserView chooserView;

	ChooserModelObserver(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		this.chooserView.updateAppearance();
	}

}
