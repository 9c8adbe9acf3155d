/*
 * Stand-in for the AdMob SDK's banner view (com.google.ads), which can't be had: an ad service is
 * not rebuilt. It is a plain, empty view that answers every ad request with "failed to receive".
 */
package com.google.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view: each loadAd() is answered with the listener's onFailedToReceiveAd(NO_FILL); no ad
 * is ever shown.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onFailedToReceiveAd(AdRequest.ErrorCode.NO_FILL);
        }
    }

    /** The banner's screen is going away: no answer reaches the listener any more. */
    public void destroy() {
        listener = null;
    }
}
