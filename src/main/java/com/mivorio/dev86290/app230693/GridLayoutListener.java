package com.mivorio.dev86290.app230693;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout of Flickr2963's grid: then marks the screen laid out, hands the
 * grid the adapter applied so far and stops listening.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Flickr2963 activity;

    GridLayoutListener(Flickr2963 activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        activity.findViewById(R.id.gridview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.layedOut = true;
        if (activity.adapter != null) {
            activity.applyAdapter(activity.adapter);
        }
    }
}
