/*
 * Checks the website screen's WebViewClient and the YouTube screen under Robolectric. startWebsite
 * builds Website109817 and takes the client installed on its WebView from the shadow. Tests then
 * call its URL and page callbacks directly. Outcomes are read from the WebView shadow's last
 * loaded URL and from the activity shadow's started intents. The YouTube test builds its own
 * activity and drives the page through the object registered as the Player JavaScript interface.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The website screen with WebsiteViewClient, and the YouTube screen. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private Website109817 website;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void startWebsite() {
        website = Robolectric.buildActivity(Website109817.class).setup().get();
        webView = (WebView) website.findViewById(R.id.website_webview);
        // The client comes from the shadow because the tests invoke its callbacks themselves
        // instead of loading real pages.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void websiteLoadsItsUrlAndRoutesLinks() {
        // On creation the screen loads its configured URL.
        assertEquals(website.getString(R.string.Website109817_url), shadowOf(webView).getLastLoadedUrl());

        ShadowActivity activity = shadowOf(website);
        // Each handed-off link is paired with the action its intent must carry: tel links dial,
        // and the rest view.
        String[][] outgoing = {
            {"tel:5551234", Intent.ACTION_DIAL},
            {"mailto:someone@example.com", Intent.ACTION_VIEW},
            {"geo:0,0?q=park", Intent.ACTION_VIEW},
            {"market://details?id=some.app", Intent.ACTION_VIEW},
            {"vnd.youtube:abcdefghijk", Intent.ACTION_VIEW},
        };
        for (String[] link : outgoing) {
            // A true result means the WebView does not load the link itself; the client sends it
            // out as an intent with the unchanged URL as data.
            assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
            Intent sent = activity.getNextStartedActivity();
            assertEquals(link[1], sent.getAction());
            assertEquals(Uri.parse(link[0]), sent.getData());
        }
        // None of the handed-off links changed what the WebView last loaded.
        assertEquals(website.getString(R.string.Website109817_url), shadowOf(webView).getLastLoadedUrl());

        String page = "https://www.example.com/about.html";
        // A plain https page is also overridden, but the client loads it into the same WebView
        // rather than starting an activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, page));
        assertNull(activity.getNextStartedActivity());
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void mediaLinkOpensInPlayerOnlyWhenOneCanTakeIt() {
        String song = "https://media.example.com/show/episode1.mp3?src=feed";
        // No player installed: the link stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, song));
        assertNull(shadowOf(website).getNextStartedActivity());
        assertEquals(song, shadowOf(webView).getLastLoadedUrl());

        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(song), "audio/mpeg");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "some.player";
        player.activityInfo.name = "some.player.Play";
        // Registering a resolver for a VIEW intent with the same URI and type audio/mpeg makes a
        // player available, and the client then starts it.
        shadowOf(website.getPackageManager()).addResolveInfoForIntent(play, player);
        assertTrue(client.shouldOverrideUrlLoading(webView, song));
        Intent sent = shadowOf(website).getNextStartedActivity();
        assertEquals(Uri.parse(song), sent.getData());
        // The query string after the file name does not stop the link from being typed audio/mpeg.
        assertEquals("audio/mpeg", sent.getType());
        // UrlUtils does not count an ordinary https page as special, which matches the
        // load-in-place path above.
        assertFalse(UrlUtils.isSpecialUrl("https://www.example.com/index.html"));
    }

    @Test
    public void progressFollowsLoading() {
        View progress = website.findViewById(R.id.website_progress);
        assertEquals(View.GONE, progress.getVisibility());
        // onPageStarted sets isLoading and shows the progress view, and onPageFinished clears
        // both.
        client.onPageStarted(webView, "https://www.example.com/", null);
        assertTrue(website.isLoading);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://www.example.com/");
        assertFalse(website.isLoading);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void youtubeShowsPlayerAndFollowsStateChanges() {
        Youtube37845 youtube = Robolectric.buildActivity(Youtube37845.class).setup().get();
        ShadowWebView player = shadowOf((WebView) youtube.findViewById(R.id.youtube_webview));
        String videoId = youtube.getString(R.string.Youtube37845_video_id);
        // The player page reaches the WebView through loadDataWithBaseURL; it embeds the
        // configured video id and loads the iframe API script.
        String page = player.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("videoId:'" + videoId + "'"));
        assertTrue(page.contains("https://www.youtube.com/iframe_api"));
        TextView title = (TextView) youtube.findViewById(R.id.youtube_title);
        TextView state = (TextView) youtube.findViewById(R.id.youtube_state);
        // Before any state arrives, the title shows the video id and the state reads unstarted.
        assertEquals(videoId, title.getText().toString());
        assertEquals(youtube.getString(R.string.youtube_state_unstarted), state.getText().toString());

        Youtube37845.PlayerBridge bridge = (Youtube37845.PlayerBridge) player.getJavascriptInterface("Player");
        // The bridge is called as the page's script would call it, with state 1 and a video title.
        bridge.onStateChange(1, "A video");
        // The main looper is idled before the views are read, since the bridge's updates land
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A video", title.getText().toString());
        assertEquals(youtube.getString(R.string.youtube_state_playing), state.getText().toString());
    }
}
