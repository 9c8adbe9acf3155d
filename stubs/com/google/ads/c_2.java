/*
 * Stand-in for the AdMob SDK's ad listener (com.google.ads), which can't be had: an ad service is
 * not rebuilt. The app's AdViewListener implements it.
 */
package com.google.ads;

/**
 * Ad listener: a() an ad was received, a(e) no ad was received, b() the ad was opened.
 */
public interface c_2 {
    void a();

    void a(e error);

    void b();
}
