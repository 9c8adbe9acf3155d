package com.mivorio.dev86290.app230693;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * YouTube screen: its video (the video-id string resource) plays in YouTube's embeddable iframe
 * player inside a WebView. The page reports each player state change through the "Player"
 * JavaScript interface; the change goes to the screen's PlayerListener (YoutubeListener), which
 * redraws the title and state line with refresh.
 */
public class Youtube37845 extends SherlockActivity {

    /** The player page; VIDEO_ID is replaced with the video id. */
    private static final String PLAYER_PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>html,body{margin:0;height:100%;background:#000}</style></head><body>"
            + "<div id=\"player\"></div><script>"
            + "var player;"
            + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
            + "videoId:'VIDEO_ID',playerVars:{playsinline:1},events:{onStateChange:function(e){"
            + "var d=player.getVideoData?player.getVideoData():null;"
            + "Player.onStateChange(e.data,d&&d.title?d.title:'');}}});}"
            + "</script><script src=\"https://www.youtube.com/iframe_api\"></script></body></html>";

    /** Player states of the iframe API. */
    private static final int UNSTARTED = -1;
    private static final int ENDED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int BUFFERING = 3;
    private static final int CUED = 5;

    private final PlayerListener playerListener = new YoutubeListener(this);
    private String videoId = null;
    private TextView titleView = null;
    private TextView stateView = null;
    /** The last state the page reported, and the video title it gave. */
    private volatile int lastState = UNSTARTED;
    private volatile String lastTitle = "";
    /** The state that the screen shows; refresh(false) redraws only when it differs. */
    private int shownState = Integer.MIN_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube);
        titleView = (TextView) findViewById(R.id.youtube_title);
        stateView = (TextView) findViewById(R.id.youtube_state);
        videoId = getString(R.string.Youtube37845_video_id);
        WebView webView = (WebView) findViewById(R.id.youtube_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new PlayerBridge(), "Player");
        webView.loadDataWithBaseURL("https://www.youtube.com/", PLAYER_PAGE.replace("VIDEO_ID", videoId),
                "text/html", "utf-8", null);
        refresh(true);
    }

    /** Redraws the title and the state line from the last state; unless forced, only when it changed. */
    void refresh(boolean force) {
        int state = lastState;
        if (!force && state == shownState) {
            return;
        }
        shownState = state;
        titleView.setText(lastTitle.length() > 0 ? lastTitle : videoId);
        stateView.setText(getStateText(state));
    }

    private static int getStateText(int state) {
        switch (state) {
        case ENDED:
            return R.string.youtube_state_ended;
        case PLAYING:
            return R.string.youtube_state_playing;
        case PAUSED:
            return R.string.youtube_state_paused;
        case BUFFERING:
            return R.string.youtube_state_buffering;
        case CUED:
            return R.string.youtube_state_cued;
        default:
            return R.string.youtube_state_unstarted;
        }
    }

    /**
     * The page's "Player" object. WebView calls it on its own thread: the state is stored and the
     * listener is called on the UI thread.
     */
    final class PlayerBridge {

        @JavascriptInterface
        public void onStateChange(int state, String title) {
            lastState = state;
            lastTitle = title != null ? title : "";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerListener.onEvent();
                }
            });
        }
    }
}
