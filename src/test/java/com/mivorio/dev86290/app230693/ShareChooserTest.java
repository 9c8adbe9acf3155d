/*
 * Checks the share chooser end to end through the view that ShareActionProvider creates. setUp
 * builds a themed activity and a text share intent. addTargets registers fake share activities
 * with Robolectric's package manager, and showChooser ties a provider to a named history file and
 * shows its ActivityChooserView. Tests then click the overflow button, the default button and list
 * rows, reading rows back through the view's adapter and launches from the activity's shadow.
 * Every test adds its targets before calling showChooser and passes its own history file name, so
 * ranking starts from that file alone.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The share chooser, through ShareActionProvider's view. */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {

    /**
     * Hosts the chooser view and records every activity the chooser starts, which the tests read
     * back through its shadow.
     */
    private Activity activity;
    private Intent shareIntent;

    @Before
    public void setUp() {
        // A plain activity in the app's theme hosts the provider's view, as the screens' action bar would.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // The text/plain type matches the filters addTargets registers, and the text extra is
        // checked on the launched intent to show that the chooser forwards the share content.
        shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "listening");
    }

    /**
     * Each package gets one activity named package plus ".Share", which the tests then expect as
     * that row's title.
     */
    private void addTargets(String... packages) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        for (String pkg : packages) {
            ComponentName component = new ComponentName(pkg, pkg + ".Share");
            packageManager.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            // The filter matches the share intent's action and type, so the package manager
            // resolves these activities as share targets.
            packageManager.addIntentFilterForActivity(component, filter);
        }
    }

    /** The provider's view over the history file, shown in the activity as the action bar would. */
    private ActivityChooserView showChooser(String historyFile) {
        ShareActionProvider provider = new ShareActionProvider(activity);
        // The file name selects which stored choices rank the list; two providers over the same
        // name share that ranking.
        provider.setShareHistoryFileName(historyFile);
        provider.setShareIntent(shareIntent);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        return view;
    }

    /**
     * Builds the row straight from the chooser's adapter, with the popup's list as parent, and
     * reads its title text. Positions follow the adapter's current contents, so an index can name
     * a different target once a default exists or the list is expanded.
     */
    private static String rowTitle(ActivityChooserView view, int position) {
        View row = view.adapter.getView(position, null, view.getListPopupWindow().getListView());
        return ((TextView) row.findViewById(R.id.abs__title)).getText().toString();
    }

    private static String defaultPackage(ActivityChooserView view) {
        // Requiring a visible default button keeps callers from reading a default the view does
        // not show; the file-name test reads getDefaultActivity directly where the button is gone.
        assertEquals(View.VISIBLE, view.defaultActivityButton.getVisibility());
        return view.adapter.getDefaultActivity().activityInfo.packageName;
    }

    /** Opens the list from the share button and chooses a row; returns the intent started. */
    private Intent choose(ActivityChooserView view, int position) {
        // With a default present, position 0 is the first target below the default, not the
        // default itself.
        view.expandActivityOverflowButton.performClick();
        assertTrue(view.getListPopupWindow().performItemClick(position));
        // A launch from the list also closes the popup.
        assertFalse(view.isShowingPopup());
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTargetsLaunchesTheChoiceAndRanksItByUse() throws Exception {
        addTargets("org.a", "org.b");
        ActivityChooserView view = showChooser("history_job");
        // No history yet: no default button, the list holds both targets.
        assertEquals(View.GONE, view.defaultActivityButton.getVisibility());
        view.expandActivityOverflowButton.performClick();
        ListPopupWindow popup = view.getListPopupWindow();
        assertTrue(popup.isShowing());
        // Two targets fit without a See all row, so the list holds exactly those two.
        assertEquals(2, popup.getListView().getAdapter().getCount());
        assertEquals("org.a.Share", rowTitle(view, 0));
        assertEquals("org.b.Share", rowTitle(view, 1));
        popup.performItemClick(1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("org.b", "org.b.Share"), started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("listening", started.getStringExtra(Intent.EXTRA_TEXT));
        // The choice moves up: it is the default, and the list holds the other one.
        assertEquals("org.b", defaultPackage(view));
        view.expandActivityOverflowButton.performClick();
        // One row now, because the default is left out of the list.
        assertEquals(1, popup.getListView().getAdapter().getCount());
        assertEquals("org.a.Share", rowTitle(view, 0));
        popup.dismiss();

        // The default button launches its target directly, without opening the list.
        view.defaultActivityButton.performClick();
        assertEquals("org.b", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theMostUsedTargetStaysDefaultOverTheLatest() throws Exception {
        addTargets("org.a", "org.b");
        ActivityChooserView view = showChooser("history_rank");
        // The first launch, of org.a, makes it the default.
        choose(view, 0);
        // A launch through the default button also counts as a use, giving org.a its second
        // history entry.
        view.defaultActivityButton.performClick();
        assertEquals("org.a", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // b, listed below the default a, is the latest: a 0.95 + 0.9025 against b 1.0.
        assertEquals("org.b", choose(view, 0).getComponent().getPackageName());
        assertEquals("org.a", defaultPackage(view));
        // b again: 1.0 + 0.95 against a 0.9025 + 0.857.
        choose(view, 0);
        assertEquals("org.b", defaultPackage(view));
    }

    @Test
    public void historySurvivesANewModelForTheSameFileOnly() throws Exception {
        addTargets("org.a", "org.b");
        // Position 1 is org.b, so history_kept records one choice of org.b.
        choose(showChooser("history_kept"), 1);

        // A new provider over the same file reads that choice back, so org.b is already the
        // default.
        ActivityChooserView again = showChooser("history_kept");
        assertEquals("org.b", defaultPackage(again));
        ActivityChooserView other = showChooser("history_other");
        assertEquals(View.GONE, other.defaultActivityButton.getVisibility());
        // With no history the button stays hidden, yet the adapter still reports the first target,
        // org.a, as its default activity.
        assertEquals("org.a", other.adapter.getDefaultActivity().activityInfo.packageName);
    }

    @Test
    public void seeAllListsEveryTarget() throws Exception {
        addTargets("org.a", "org.b", "org.c", "org.d", "org.e", "org.f");
        ActivityChooserView view = showChooser("history_all");
        view.expandActivityOverflowButton.performClick();
        ListPopupWindow popup = view.getListPopupWindow();
        // Six targets collapse into the first four plus a See all row at position 4.
        assertEquals(5, popup.getListView().getAdapter().getCount());
        assertEquals(activity.getString(R.string.abs__activity_chooser_view_see_all), rowTitle(view, 4));

        // Choosing See all expands the list in place: the popup stays open, nothing launches, and
        // all six targets appear.
        popup.performItemClick(4);
        assertTrue(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(6, popup.getListView().getAdapter().getCount());
        assertEquals("org.f.Share", rowTitle(view, 5));
        popup.performItemClick(5);
        assertEquals("org.f", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void longPressOnTheDefaultPicksANewDefaultWithoutLaunching() throws Exception {
        addTargets("org.a", "org.b", "org.c");
        ActivityChooserView view = showChooser("history_default");
        // Choosing org.a makes it the default, so the default button is shown.
        choose(view, 0);
        // A long press on the default button opens the full list instead of launching.
        view.defaultActivityButton.performLongClick();
        ListPopupWindow popup = view.getListPopupWindow();
        // Every target, the current default first.
        assertEquals(3, popup.getListView().getAdapter().getCount());
        assertEquals("org.a.Share", rowTitle(view, 0));
        // In this mode a row choice only changes the default; no intent is started.
        popup.performItemClick(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("org.c", defaultPackage(view));
    }
}
