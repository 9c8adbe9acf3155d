/*
 * Static forwarders from the episode screen to UiHelper and to the ActionBar itself; they keep no
 * state and add no logic of their own.
 */
package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The episode screen's names for UiHelper's action bar and common menu.
 */
final class NavigationHelper {
    private NavigationHelper() {
    }

    static String getActivityTitle(Context context, int activityIndex) {
        return UiHelper.getActivityTitle(context, activityIndex);
    }

    static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
        // Whatever else setupActionBar configures on the bar runs here too, not only the home
        // setting.
        UiHelper.setupActionBar(actionBar, enabled);
    }

    static void setTitle(ActionBar actionBar, String title) {
        // The title is set straight on the action bar, without going through UiHelper.
        actionBar.setTitle(title);
    }

    static void inflateMenu(MenuInflater inflater, Menu menu) {
        UiHelper.addCommonMenuItems(inflater, menu);
    }

    static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return UiHelper.handleCommonMenuItem(activity, item);
    }
}
