/*
 * Wraps the system AudioManager for the music stream: requestFocus and abandonFocus pass this same
 * object as the focus listener, and focus changes come back through onAudioFocusChange, which
 * turns them into AudioFocusListener calls.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusListener listener;

    public AudioFocusHelper(final Context context, final AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Returns true only when the manager answers AUDIOFOCUS_REQUEST_GRANTED. Any other result
     * counts as failure.
     */
    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(final int durationHint) {
        // Returns true only for AUDIOFOCUS_REQUEST_GRANTED; durationHint is passed through
        // unchanged.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // With a null listener every change is ignored; transient and permanent loss both report
        // canDuck false, and any focus change code other than the four handled ones falls to
        // default and is dropped.
        if (this.listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.onFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    this.listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    break;
                default:
                    break;
            }
        }
    }
}
