package com.mivorio.dev86290.app230693;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the About dialog. Each optional view is touched only if the layout contains it.
 */
final class AboutDialogHelper {
    static AlertDialog createAboutDialog(final Context context) {
        // The title is composed from the app name resource.
        final String title = String.format("About %s", context.getString(R.string.app_name));
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View view = View.inflate(themedContext, R.layout.about_dialog, null);
        final TextView textView = (TextView) view.findViewById(R.id.app_version);
        if (textView != null) {
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        final TextView textView2 = (TextView) view.findViewById(R.id.app_developer);
        if (textView2 != null) {
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
            textView2.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            textView2.setVisibility(0);
        }
        final View viewById = view.findViewById(R.id.about_separator);
        if (viewById != null) {
            viewById.setVisibility(0);
        }
        final View viewById2 = view.findViewById(R.id.about_mivorio);
        if (viewById2 != null) {
            viewById2.setVisibility(8);
        }
        final View viewById3 = view.findViewById(R.id.mivorio_logo);
        if (viewById3 != null) {
            viewById3.setVisibility(8);
        }
        final View viewById4 = view.findViewById(R.id.mivorio_banner);
        if (viewById4 != null) {
            viewById4.setVisibility(8);
        }
        final View viewById5 = view.findViewById(R.id.analytics_notice);
        if (viewById5 != null) {
            if (Analytics.isAnalyticsEnabled(context)) {
                viewById5.setVisibility(0);
            }
            else {
                viewById5.setVisibility(8);
            }
        }
        // An analytics event is recorded every time the dialog is built, not only when it is
        // shown.
        Analytics.trackAll("About Dialog", "Shown", null);
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(view).setPositiveButton(17039370, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Re-syncs the analytics notice on an existing dialog. When no analytics is enabled at all,
     * the notice keeps its current visibility.
     */
    static void updateAnalyticsNotice(final Dialog dialog) {
        if (Analytics.isAnyEnabled()) {
            final View viewById = dialog.findViewById(R.id.analytics_notice);
            if (viewById != null) {
                if (Analytics.isAnalyticsEnabled(dialog.getContext())) {
                    viewById.setVisibility(0);
                }
                else {
                    viewById.setVisibility(8);
                }
            }
        }
    }

    /**
     * Returns the empty string when the package lookup fails, so the version line still renders.
     */
    private static String getAppVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }
}
