package com.mivorio.dev86290.app230693;

import android.content.ComponentName;

/**
 * One use of a share target in the chooser's history: the activity launched and the score it adds to
 * its package's rank (PackageRankSorter).
 */
final class UsageRecord {

    final ComponentName component;

    final float score;

    UsageRecord(ComponentName component, float score) {
        this.component = component;
        this.score = score;
    }
}
