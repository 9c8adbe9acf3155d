/*
 * Supplies the rows of an activity chooser list from a ChooserDataModel. The rows are capped by
 * maxActivities and can be followed by a "see all" row. Each setter changes one display option and
 * calls notifyDataSetChanged only when a value really changes, so the list is not refreshed for
 * nothing. getCount, getItem, getItemViewType and getView share one mapping from row position to
 * model index, which hides the default activity when showDefaultItem is false. measureContentWidth
 * runs that mapping over every activity to size the popup. A data model must be set before rows
 * are counted or fetched, since those calls read it directly.
 */
package com.mivorio.dev86290.app230693;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {

	final ActivityChooserView chooserView;

	private ChooserDataModel dataModel;

	private int maxActivities;

	private boolean showDefaultItem;

	private boolean highlightDefault;

	private boolean showAll;

	private ChooserAdapter(ActivityChooserView chooserView) {
		// Defaults allow at most four activity rows, with the default activity listed.
		this.maxActivities = 4;
		this.showDefaultItem = true;
		this.chooserView = chooserView;
	}

	ChooserAdapter(ActivityChooserView chooserView, byte ignored) {
		this(chooserView);
	}

	public final int measureContentWidth() {
		int savedMaxActivities = this.maxActivities;
		int contentWidth = 0;
		// Lifting the cap makes getCount cover every activity, so the width fits the widest row
		// even when the list is later capped. The saved cap is restored before returning.
		this.maxActivities = Integer.MAX_VALUE;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		View itemView = null;
		int count = this.getCount();

		for (int i = 0; i < count; ++i) {
			// Each pass hands the previous row back as convertView, so one view is reused and only
			// measured, with a null parent.
			itemView = this.getView(i, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}

		this.maxActivities = savedMaxActivities;
		return contentWidth;
	}

	public final void setMaxActivities(int maxActivities) {
		if (this.maxActivities != maxActivities) {
			this.maxActivities = maxActivities;
			this.notifyDataSetChanged();
		}

	}

	public final void setDataModel(ChooserDataModel dataModel) {
		// The previous model is read through the chooser view's adapter field. Observers are
		// unregistered and registered only while the chooser is shown, and an
		// IllegalStateException from unregistering is ignored.
		ChooserDataModel oldDataModel = this.chooserView.adapter.dataModel;
		if (oldDataModel != null && this.chooserView.isShown()) {
			try {
				oldDataModel.unregisterObserver(this.chooserView.modelDataSetObserver);
			} catch (IllegalStateException e) {
			}
		}

		this.dataModel = dataModel;
		if (dataModel != null && this.chooserView.isShown()) {
			dataModel.registerObserver(this.chooserView.modelDataSetObserver);
		}

		this.notifyDataSetChanged();
	}

	public final void setShowAll(boolean showAll) {
		if (this.showAll != showAll) {
			this.showAll = showAll;
			this.notifyDataSetChanged();
		}

	}

	public final void setDefaultOptions(boolean showDefaultItem, boolean highlightDefault) {
		if (this.showDefaultItem != showDefaultItem || this.highlightDefault != highlightDefault) {
			this.showDefaultItem = showDefaultItem;
			this.highlightDefault = highlightDefault;
			this.notifyDataSetChanged();
		}

	}

	public final ResolveInfo getDefaultActivity() {
		return this.dataModel.getDefaultActivity();
	}

	public final int getActivityCount() {
		return this.dataModel.getActivityCount();
	}

	public final int getMaxActivities() {
		return this.maxActivities;
	}

	public final ChooserDataModel getDataModel() {
		return this.dataModel;
	}

	public final boolean isShowDefaultItem() {
		return this.showDefaultItem;
	}

	public final int getCount() {
		// Example: 6 activities with a default and showDefaultItem false give 5, which is capped
		// to 4, plus 1 for the see-all row when showAll is set, so 5 rows.
		int activityCount = this.dataModel.getActivityCount();
		if (!this.showDefaultItem && this.dataModel.getDefaultActivity() != null) {
			--activityCount;
		}

		int count = Math.min(activityCount, this.maxActivities);
		if (this.showAll) {
			++count;
		}

		return count;
	}

	public final Object getItem(int position) {
		Object item;
		switch (this.getItemViewType(position)) {
			case 0:
				// Hiding the default shifts every row down one model index, so row 0 reads model
				// activity 1. This must match the reduction in getCount.
				if (!this.showDefaultItem && this.dataModel.getDefaultActivity() != null) {
					++position;
				}

				item = this.dataModel.getActivity(position);
				break;
			case 1:
				item = null;
				break;
			default:
				throw new IllegalArgumentException();
		}

		return item;
	}

	public final long getItemId(int position) {
		return position;
	}

	// Type 1 is the trailing "see all" item, type 0 an activity.
	public final int getItemViewType(int position) {
		int itemViewType;
		if (this.showAll && position == this.getCount() - 1) {
			itemViewType = 1;
		} else {
			itemViewType = 0;
		}

		return itemViewType;
	}

	public final int getViewTypeCount() {
		return 3;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		switch (this.getItemViewType(position)) {
			case 0:
				View itemView = convertView;
				// A recycled view is reused only when it carries the list item id; otherwise a
				// fresh row is inflated.
				if (convertView == null || convertView.getId() != R.id.abs__list_item) {
					itemView = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
				}

				PackageManager packageManager = this.chooserView.context.getPackageManager();
				ImageView iconView = (ImageView) itemView.findViewById(R.id.abs__icon);
				ResolveInfo activity = (ResolveInfo) this.getItem(position);
				iconView.setImageDrawable(activity.loadIcon(packageManager));
				TextView titleView = (TextView) itemView.findViewById(R.id.abs__title);
				titleView.setText(activity.loadLabel(packageManager));

				// Activated state is touched only when the chooser view reports support. Row 0 is
				// highlighted only when the default is shown there and highlighting is on.
				if (ActivityChooserView.supportsActivatedState) {
					if (this.showDefaultItem && position == 0 && this.highlightDefault) {
						itemView.setActivated(true);
					} else {
						itemView.setActivated(false);
					}
				}
				return itemView;
			case 1:
				// See-all rows are given id 1 when inflated, so a recycled see-all view is
				// returned as is, without setting its text again.
				if (convertView != null && convertView.getId() == 1) {
					return convertView;
				}
				convertView = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
				convertView.setId(1);
				((TextView) convertView.findViewById(R.id.abs__title)).setText(this.chooserView.context.getString(R.string.abs__activity_chooser_view_see_all));
				return convertView;
			default:
				throw new IllegalArgumentException();
		}

	}
}
