/*
 * Runs the owner's task, then reposts itself on the owner's handler after intervalMillis; a null
 * task stops the cycle without reposting.
 */
package com.mivorio.dev86290.app230693;

final class RepeatingTaskRunnable implements Runnable {
    final RepeatingTask owner;

    RepeatingTaskRunnable(final RepeatingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.task != null) {
            this.owner.task.run();
            this.owner.handler.postDelayed(this.owner.repeatTask, this.owner.intervalMillis);
        }
    }
}
