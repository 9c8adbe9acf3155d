package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.media.AudioManager;

/**
 * Adapts AudioManager focus callbacks to the simpler AudioFocusListener interface.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(final Context context, final AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.listener = listener;
    }

    /**
     * Returns true only when the manager answers 1. Any other result counts as failure.
     */
    public final boolean abandonFocus() {
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    /**
     * The hint is passed through unchanged to requestAudioFocus.
     */
    public final boolean requestFocus(final int durationHint) {
        return 1 == this.audioManager.requestAudioFocus(this, 3, durationHint);
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // Without a listener, focus changes are ignored.
        if (this.listener != null) {
            switch (focusChange) {
                // Only this kind of loss allows playback to go on at reduced volume, so it alone
                // reports canDuck = true.
                case -3:
                    this.listener.onFocusLost(true);
                    break;
                case -2:
                case -1:
                    this.listener.onFocusLost(false);
                    break;
                case 1:
                    this.listener.onFocusGained();
                    break;
                // Any other focus value is ignored.
                default:
                    break;
            }
        }
    }
}
