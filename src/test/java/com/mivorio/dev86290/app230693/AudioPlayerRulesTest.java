/*
 * Checks AudioPlayer's state rules on top of Robolectric's shadow MediaPlayer. The first test
 * drives commands from the wrong state and a failing data source, and reads the public state,
 * pendingCommand and trackPosition fields. The second test swaps in a player whose own position is
 * stuck at 0, so every stream position it asserts comes from AudioPlayer's clock. That clock
 * starts at the last seek, runs while started, freezes on pause and reads 0 after stop or after a
 * recreated player.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioPlayer's state and stream-position rules over the host's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerRulesTest {

    @Test
    public void commandsOutsideTheirStatesThrowAndFailuresMoveToError() throws Exception {
        String file = "file:/sdcard/episode.mp3";
        // Registers the file with a 60 000 ms duration and no preparation delay, so the shadow
        // player accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AudioPlayer audio = new AudioPlayer();
        try {
            // Pausing while IDLE must throw, yet the next lines expect the state to stay IDLE with
            // PAUSE still recorded as the pending command.
            audio.pause();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(PlayerState.IDLE, audio.state);
        assertEquals(PlayerCommand.PAUSE, audio.pendingCommand);
        assertFalse(audio.isPlaying());

        audio.setDataSource(file);
        assertEquals(PlayerState.INITIALIZED, audio.state);
        assertTrue(audio.isFileUrl());
        assertFalse(audio.trackPosition);
        try {
            // A second setDataSource without a reset is rejected while the player is INITIALIZED.
            audio.setDataSource(file);
            fail();
        } catch (IllegalStateException expected) {
        }
        audio.resetPlayer();
        assertEquals(PlayerState.IDLE, audio.state);

        String broken = "http://stream.example/broken";
        // The shadow player throws this IOException when the broken URL is set, and the player is
        // expected to land in ERROR rather than stay IDLE.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("refused"));
        try {
            audio.setDataSource(broken);
            fail();
        } catch (IOException expected) {
        }
        assertEquals(PlayerState.ERROR, audio.state);
    }

    @Test
    public void streamPositionRunsFromTheSeekWhileThePlayerReportsZero() throws Exception {
        String url = "http://stream.example/live";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AudioPlayer audio = new AudioPlayer();
        // Pinning the platform position at 0 means the running, paused and stopped values below
        // can only come from AudioPlayer's own stream tracking.
        audio.player = new MediaPlayer() {
            @Override
            public int getCurrentPosition() {
                return 0;
            }
        };
        // The replacement player gets the forwarder as its prepared listener, and the PREPARED
        // check below relies on that callback.
        audio.player.setOnPreparedListener(new PreparedForwarder(audio));
        audio.setDataSource(url);
        assertTrue(audio.isStreamUrl());
        audio.prepareAsync();
        // The shadow finishes preparing by posting to the main looper, so the looper must be idled
        // before the state is PREPARED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PREPARED, audio.state);

        audio.seekTo(30_000);
        audio.start();
        Thread.sleep(300);
        int running = audio.getCurrentPosition();
        // The 30 000 ms seek plus about 300 ms of sleep gives at least 30 300; the 32 000 ceiling
        // leaves room for a slow host.
        assertTrue(running >= 30_300 && running < 32_000);
        audio.pause();
        int paused = audio.getCurrentPosition();
        assertTrue(paused >= running);
        Thread.sleep(300);
        // While paused the clock holds its value across a further 300 ms.
        assertEquals(paused, audio.getCurrentPosition());
        audio.seekTo(10_000);
        audio.start();
        Thread.sleep(200);
        running = audio.getCurrentPosition();
        // A later seek to 10 000 restarts the count from there: 10 000 plus 200 ms of sleep.
        assertTrue(running >= 10_200 && running < 12_000);
        audio.stop();
        assertEquals(0, audio.getCurrentPosition());

        // a recreated player starts the next stream's clock from zero
        audio.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        audio.seekTo(20_000);
        // After a 20 000 ms seek, recreating the player and setting the same URL brings the
        // reported position back to 0.
        audio.recreatePlayer();
        audio.setDataSource(url);
        assertEquals(0, audio.getCurrentPosition());
    }
}
