/*
 * Handles the result of deleting a cached file: on success the key is marked not downloaded and
 * READY before the deletion is broadcast with its path; on failure an error naming the path is
 * broadcast instead.
 */
package com.mivorio.dev86290.app230693;

final class DeleteFileCallback implements FileDeleteListener {
    final AudioCacheService service;
    final String key;
    final String filePath;

    DeleteFileCallback(final AudioCacheService service, final String key, final String filePath) {
        this.service = service;
        this.key = key;
        this.filePath = filePath;
    }

    @Override
    public final void onDeleteResult(final boolean deleted) {
        if (deleted) {
            this.service.cache.setDownloaded(this.key, false);
            this.service.cache.setState(this.key, CacheState.READY);
            this.service.broadcastDeleted(this.key, this.filePath);
        }
        else {
            this.service.broadcastErrorMessage(this.key, "Unable to delete file: '" + this.filePath + "'");
        }
    }
}
