package com.mivorio.dev86290.app230693;

/**
 * Life cycle of a PlaylistCache load or save and of a PlaylistExpander build.
 */
enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED,
    ERROR;
}
