/*
 * Relays change and invalidation events from the observed data to the chooser's adapter, so the
 * popup list is redrawn or invalidated with it.
 */
package com.mivorio.dev86290.app230693;

import android.database.DataSetObserver;

/**
 * Observer for the data.
 */
final class ChooserDataObserver extends DataSetObserver {

	final ActivityChooserView chooserView;

	ChooserDataObserver(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		chooserView.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		chooserView.adapter.notifyDataSetInvalidated();
	}

}
