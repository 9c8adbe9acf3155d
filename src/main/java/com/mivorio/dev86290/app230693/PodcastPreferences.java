package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast's preferences: how an episode plays (streamed, or downloaded and then played) and
 * the analytics opt-out. The podcast screens read the play mode with getPlayMode.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    static final String KEY_PLAY_MODE = "play_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
        Analytics.setupPreferences(this);
    }

    /** The stored play mode, STREAM until one is chosen. */
    static PlayMode getPlayMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAY_MODE, PlayMode.STREAM.name());
        return PlayMode.valueOf(mode);
    }
}
