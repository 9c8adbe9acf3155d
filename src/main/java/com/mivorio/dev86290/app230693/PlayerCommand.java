/*
 * Maps each MediaPlayer call that AudioPlayer wraps to the set of player states in which it may be
 * issued, so a caller can test a command against the current state with isAllowedIn before running
 * it. Each constant builds its EnumSet once, when the enum is initialized, and keeps that set for
 * the life of the process.
 */
package com.mivorio.dev86290.app230693;

import java.util.EnumSet;

/**
 * The MediaPlayer calls that AudioPlayer wraps, each with the player states in which MediaPlayer
 * accepts it (its valid-state table). NONE stands for no command and is never recorded as pending.
 */
public enum PlayerCommand {
    /**
     * An empty set makes isAllowedIn false for every state.
     */
    NONE(EnumSet.noneOf(PlayerState.class)),
    SET_DATA_SOURCE(EnumSet.of(PlayerState.IDLE)),
    PREPARE_ASYNC(EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
    START(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    PAUSE(EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    STOP(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    GET_DURATION(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    IS_PLAYING(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    SET_VOLUME(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    SET_LOOPING(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * complementOf yields every PlayerState except RELEASED, so a reset is refused only once the
     * player has been released.
     */
    RESET(EnumSet.complementOf(EnumSet.of(PlayerState.RELEASED))),
    /**
     * allOf includes RELEASED itself, so a second release also passes the check.
     */
    RELEASE(EnumSet.allOf(PlayerState.class));

    /**
     * Kept as passed to the constructor and only read by isAllowedIn.
     */
    private final EnumSet<PlayerState> validStates;

    PlayerCommand(final EnumSet<PlayerState> validStates) {
        this.validStates = validStates;
    }

    /**
     * Every real command is supported; NONE is not, so it never replaces a pending command.
     */
    public boolean isSupported() {
        return this != NONE;
    }

    /**
     * A plain membership test. For example, PAUSE in PREPARED gives false, because PAUSE lists
     * only STARTED, PAUSED and PLAYBACK_COMPLETED.
     */
    public boolean isAllowedIn(final PlayerState state) {
        return this.validStates.contains(state);
    }
}
