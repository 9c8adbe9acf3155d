package com.mivorio.dev86290.app230693;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar and common menu: the accent colour on the bar, home as up, and the menu
 * items every screen shares: About (dialog 0) and one item per module screen of activity_classes,
 * titled from activity_titles, that starts that screen. Home on a screen other than Podcast3412
 * goes up to Podcast3412. NavigationHelper delegates here.
 */
final class UiHelper {
    /** The application, for the menu titles: the menu calls get no Context. */
    private static Context appContext;

    private UiHelper() {
    }

    static String getAppName(Context context, int accentColor) {
        return context.getString(R.string.app_name);
    }

    static int getAccentColor(Context context) {
        return context.getResources().getColor(R.color.accent);
    }

    static void setupActionBar(ActionBar actionBar, boolean homeAsUp) {
        appContext = actionBar.getThemedContext().getApplicationContext();
        actionBar.setHomeButtonEnabled(homeAsUp);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void applyAccentColor(ActionBar actionBar, int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    static void refreshActionBar(ActionBar actionBar, int color) {
        if (actionBar != null) {
            applyAccentColor(actionBar, color);
        }
    }

    static String getActivityTitle(Context context, int activityIndex) {
        return context.getResources().getStringArray(R.array.activity_titles)[activityIndex];
    }

    /** About, then the module screens, whose item ids are Menu.FIRST + their index. */
    static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_menu, menu);
        if (appContext != null) {
            String[] titles = appContext.getResources().getStringArray(R.array.activity_titles);
            for (int index = 0; index < titles.length; index++) {
                menu.add(Menu.NONE, Menu.FIRST + index, Menu.CATEGORY_SECONDARY + index, titles[index]);
            }
        }
    }

    static boolean handleCommonMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home) {
            if (activity instanceof Podcast3412) {
                return false;
            }
            Intent up = new Intent(activity, Podcast3412.class);
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(up);
            activity.finish();
            return true;
        }
        String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        int index = id - Menu.FIRST;
        if (index >= 0 && index < classes.length) {
            Intent intent = new Intent();
            intent.setClassName(activity, activity.getPackageName() + "." + classes[index]);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
