package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share chooser's action view (ActionBarSherlock's abs__activity_chooser_view layout): a button that
 * launches the default, most used activity, shown once there is a history, and a button that opens a popup
 * list of the other activities. ChooserAdapter, ChooserClickListener, ChooserDataObserver,
 * ChooserLayoutListener and ChooserModelObserver are its helpers.
 */
public class ActivityChooserView extends FrameLayout {

    static final boolean supportsActivatedState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;

    final ChooserAdapter adapter;

    final FrameLayout defaultActivityButton;

    final FrameLayout expandActivityOverflowButton;

    /** Registered on the data model while the view is attached. */
    final DataSetObserver modelDataSetObserver = new ChooserDataObserver(this);

    boolean isSelectingDefaultActivity;

    /** Rows the popup lists before its "see all" row. */
    int initialActivityCount = 4;

    PopupWindow.OnDismissListener onDismissListener;

    ActionProvider provider;

    private final ImageView defaultActivityImage;

    private final ChooserClickListener clickListener = new ChooserClickListener(this, (byte) 0);

    private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);

    private ListPopupWindow listPopupWindow;

    public ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);

        defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(clickListener);
        defaultActivityButton.setOnLongClickListener(clickListener);
        defaultActivityButton.setVisibility(GONE);
        defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);

        expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
        expandActivityOverflowButton.setOnClickListener(clickListener);
        expandActivityOverflowButton.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));
        ((ImageView) expandActivityOverflowButton.findViewById(R.id.abs__image))
                .setImageResource(R.drawable.abs__ic_menu_share_holo_dark);

        adapter = new ChooserAdapter(this, (byte) 0);
        adapter.registerDataSetObserver(new ChooserModelObserver(this));
    }

    public void setDataModel(ChooserDataModel dataModel) {
        adapter.setDataModel(dataModel);
    }

    /**
     * Shows the popup with at most maxActivityCount activity rows and a "see all" row when there are more.
     * Selecting a default lists every activity with the current default first and highlighted; otherwise
     * the default is left out while its button shows.
     */
    void showPopup(int maxActivityCount) {
        boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
        adapter.setDefaultOptions(isSelectingDefaultActivity || !defaultShown, isSelectingDefaultActivity);
        int listed = adapter.getActivityCount() - (adapter.isShowDefaultItem() ? 0 : 1);
        adapter.setShowAll(listed > maxActivityCount);
        adapter.setMaxActivities(maxActivityCount);

        ListPopupWindow popup = getListPopupWindow();
        if (!popup.isShowing()) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        popup.setContentWidth(adapter.measureContentWidth());
        popup.show();
        if (provider != null) {
            provider.subUiVisibilityChanged(true);
        }
    }

    /** Shows the default activity's button once there is a history, and enables the list when it has rows. */
    void updateAppearance() {
        ResolveInfo defaultActivity = null;
        if (adapter.getDataModel().getHistorySize() > 0) {
            defaultActivity = adapter.getDefaultActivity();
        }
        if (defaultActivity != null) {
            PackageManager packageManager = context.getPackageManager();
            defaultActivityImage.setImageDrawable(defaultActivity.loadIcon(packageManager));
            defaultActivityButton.setContentDescription(context.getString(
                    R.string.abs__shareactionprovider_share_with_application, defaultActivity.loadLabel(packageManager)));
            defaultActivityButton.setVisibility(VISIBLE);
        } else {
            defaultActivityButton.setVisibility(GONE);
        }
        expandActivityOverflowButton.setEnabled(adapter.getActivityCount() > (defaultActivity != null ? 1 : 0));
    }

    /** Closes the popup; true when it was open. */
    boolean dismissPopup() {
        if (!isShowingPopup()) {
            return false;
        }
        listPopupWindow.dismiss();
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        return true;
    }

    boolean isShowingPopup() {
        return listPopupWindow != null && listPopupWindow.isShowing();
    }

    ListPopupWindow getListPopupWindow() {
        if (listPopupWindow == null) {
            listPopupWindow = new ListPopupWindow(context);
            listPopupWindow.setAdapter(adapter);
            listPopupWindow.setAnchorView(this);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(clickListener);
            listPopupWindow.setOnDismissListener(clickListener);
        }
        return listPopupWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ChooserDataModel dataModel = adapter.getDataModel();
        if (dataModel != null) {
            dataModel.registerObserver(modelDataSetObserver);
            updateAppearance();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChooserDataModel dataModel = adapter.getDataModel();
        if (dataModel != null) {
            // As in ChooserAdapter.setDataModel: it was not registered if the view was hidden when it came.
            try {
                dataModel.unregisterObserver(modelDataSetObserver);
            } catch (IllegalStateException e) {
            }
        }
        dismissPopup();
    }
}
