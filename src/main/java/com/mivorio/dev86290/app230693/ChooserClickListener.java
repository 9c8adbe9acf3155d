/*
 * Routes clicks from an ActivityChooserView's two buttons and its popup list to the chooser's
 * adapter and data model. A click on the default button launches the default activity directly.
 * The overflow button opens the popup, and a long click on the default button opens it in
 * default-selection mode. In the popup, an activity row either becomes the new default or is
 * launched, and the see-all row reopens the popup uncapped. Dismissal is passed on to the
 * chooser's listener and provider.
 */
package com.mivorio.dev86290.app230693;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserClickListener implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	final ActivityChooserView chooserView;

	private ChooserClickListener(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	ChooserClickListener(ActivityChooserView chooserView, byte ignored) {
		this(chooserView);
	}

	@Override
	public final void onClick(View view) {
		// The popup is dismissed before launching, and no activity starts when chooseActivity
		// returns null.
		if (view == this.chooserView.defaultActivityButton) {
			this.chooserView.dismissPopup();
			ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
			int index = this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
			Intent chooseIntent = this.chooserView.adapter.getDataModel().chooseActivity(index);
			if (chooseIntent != null) {
				this.chooserView.context.startActivity(chooseIntent);
			}
		} else {
			if (view != this.chooserView.expandActivityOverflowButton) {
				throw new IllegalArgumentException();
			}

			// Clearing the flag makes the next list click launch an activity instead of changing
			// the default.
			this.chooserView.isSelectingDefaultActivity = false;
			this.chooserView.showPopup(this.chooserView.initialActivityCount);
		}
	}

	@Override
	public final void onDismiss() {
		if (this.chooserView.onDismissListener != null) {
			this.chooserView.onDismissListener.onDismiss();
		}

		if (this.chooserView.provider != null) {
			this.chooserView.provider.subUiVisibilityChanged(false);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void onItemClick(AdapterView adapter, View view, int position, long id) {
		switch (adapter.getAdapter().getItemViewType(position)) {
			case 0:
				this.chooserView.dismissPopup();
				if (this.chooserView.isSelectingDefaultActivity) {
					// In selection mode row 0 is skipped, so only other rows call
					// setDefaultActivity.
					if (position > 0) {
						this.chooserView.adapter.getDataModel().setDefaultActivity(position);
					}
				} else {
					int selectedIndex;
					// Adding one when the default row is hidden follows the shift in
					// ChooserAdapter.getItem, so row 0 then launches model activity 1.
					if (!this.chooserView.adapter.isShowDefaultItem()) {
						selectedIndex = position + 1;
					} else {
						selectedIndex = position;
					}

					Intent launchIntent = this.chooserView.adapter.getDataModel().chooseActivity(selectedIndex);
					if (launchIntent != null) {
						this.chooserView.context.startActivity(launchIntent);
					}
				}
				break;
			case 1:
				// Integer.MAX_VALUE lifts the row cap so every activity is listed.
				this.chooserView.showPopup(Integer.MAX_VALUE);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final boolean onLongClick(View view) {
		if (view != this.chooserView.defaultActivityButton) {
			throw new IllegalArgumentException();
		} else {
			// With no rows, the long click still returns true, which consumes it without opening
			// anything.
			if (this.chooserView.adapter.getCount() > 0) {
				this.chooserView.isSelectingDefaultActivity = true;
				this.chooserView.showPopup(this.chooserView.initialActivityCount);
			}
			return true;
		}
	}

}
