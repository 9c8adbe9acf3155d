package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of the share menu items (their actionProviderClass): its action view is an
 * ActivityChooserView over a ChooserDataModel for the history file and the share intent.
 */
public class ShareActionProvider extends ActionProvider {

    private final Context context;

    private String historyFileName = "share_history.xml";

    private Intent shareIntent;

    private ChooserDataModel dataModel;

    private ActivityChooserView chooserView;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /** The view takes the action bar's widget theme, where the theme names one (a dark bar on a light screen). */
    @Override
    public View onCreateActionView() {
        TypedValue widgetTheme = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarWidgetTheme, widgetTheme, true);
        chooserView = new ActivityChooserView(widgetTheme.resourceId != 0
                ? new ContextThemeWrapper(context, widgetTheme.resourceId) : context);
        chooserView.provider = this;
        chooserView.setDataModel(getDataModel());
        return chooserView;
    }

    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
        dataModel = null;
        if (chooserView != null) {
            chooserView.setDataModel(getDataModel());
        }
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        getDataModel().setIntent(shareIntent);
    }

    private ChooserDataModel getDataModel() {
        if (dataModel == null) {
            dataModel = new ChooserDataModel(context, historyFileName);
            dataModel.setIntent(shareIntent);
        }
        return dataModel;
    }
}
