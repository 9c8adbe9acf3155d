/*
 * Builds the About dialog: inflates the about layout with the AboutDialog theme, fills in the
 * version and a clickable developer link, hides the branding views, and shows the analytics notice
 * only when analytics is enabled for the context. Every view lookup is null-checked, so a layout
 * lacking any of these ids still yields a dialog. updateAnalyticsNotice applies the same notice
 * rule again to a dialog that already exists.
 */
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

final class AboutDialogHelper {
    static AlertDialog createAboutDialog(final Context context) {
        final String title = String.format("About %s", context.getString(R.string.app_name));
        // The themed wrapper is used both to inflate the content and to build the dialog, so the
        // view and the dialog frame share the AboutDialog style.
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View view = View.inflate(themedContext, R.layout.about_dialog, null);
        final TextView versionText = (TextView) view.findViewById(R.id.app_version);
        if (versionText != null) {
            // The version string resource is formatted with the package's versionName and rendered
            // as HTML; if the package lookup fails, the version argument is an empty string.
            versionText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        final TextView developerText = (TextView) view.findViewById(R.id.app_developer);
        if (developerText != null) {
            // LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps.
            developerText.setMovementMethod(LinkMovementMethod.getInstance());
            developerText.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            developerText.setVisibility(View.VISIBLE);
        }
        final View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        final View aboutMivorio = view.findViewById(R.id.about_mivorio);
        if (aboutMivorio != null) {
            aboutMivorio.setVisibility(View.GONE);
        }
        final View mivorioLogo = view.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setVisibility(View.GONE);
        }
        final View mivorioBanner = view.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setVisibility(View.GONE);
        }
        final View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            if (Analytics.isAnalyticsEnabled(context)) {
                analyticsNotice.setVisibility(View.VISIBLE);
            }
            else {
                analyticsNotice.setVisibility(View.GONE);
            }
        }
        // The event is recorded each time this method builds a dialog, whether or not the caller
        // then shows it.
        Analytics.trackAll("About Dialog", "Shown", null);
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    static void updateAnalyticsNotice(final Dialog dialog) {
        // When no analytics is enabled at all, the notice keeps whatever visibility it already
        // has.
        if (Analytics.isAnyEnabled()) {
            final View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNotice != null) {
                if (Analytics.isAnalyticsEnabled(dialog.getContext())) {
                    analyticsNotice.setVisibility(View.VISIBLE);
                }
                else {
                    analyticsNotice.setVisibility(View.GONE);
                }
            }
        }
    }

    private static String getAppVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }
}
