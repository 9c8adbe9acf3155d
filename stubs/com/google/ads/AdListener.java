/*
 * Stand-in for the AdMob SDK's ad listener (com.google.ads), which can't be had: an ad service is
 * not rebuilt. The app's AdViewListener implements it.
 */
package com.google.ads;

/**
 * Ad listener: onReceiveAd() an ad was received, onFailedToReceiveAd no ad was received,
 * onPresentScreen() the ad was opened.
 */
public interface AdListener {
    void onReceiveAd();

    void onFailedToReceiveAd(AdRequest.ErrorCode error);

    void onPresentScreen();
}
