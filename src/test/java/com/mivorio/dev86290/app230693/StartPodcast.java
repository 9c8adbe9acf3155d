/*
 * Runs the launcher screen Podcast3412 under Robolectric and prints its title, then each row's
 * title, description, date and status, then the track title. TestHost is built before the
 * activity, so the app's services already answer binds and starts during setup. waitFor idles for
 * up to ten seconds until the list has rows, and printing goes ahead even if none arrived.
 */
package com.mivorio.dev86290.app230693;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the launcher screen Podcast3412 on the Robolectric host,
 * with TestHost playing the services, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPodcast {

    @Test
    public void start() {
        TestHost host = new TestHost();
        Podcast3412 screen = Robolectric.buildActivity(Podcast3412.class).setup().get();
        ListView list = screen.getListView();
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        System.out.println("== " + screen.getTitle());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println((i + 1) + ". " + text(row, R.id.title) + " | " + text(row, R.id.description)
                    + " | " + text(row, R.id.date) + " | " + text(row, R.id.status));
        }
        System.out.println("status: " + text(screen.findViewById(android.R.id.content), R.id.track_title));
    }

    /**
     * A missing view prints as an empty string, so rows that lack a field still print.
     */
    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? "" : String.valueOf(view.getText());
    }
}
