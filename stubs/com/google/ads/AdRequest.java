/*
 * Stand-in for the AdMob SDK's ad request (com.google.ads), which can't be had: an ad service is
 * not rebuilt. Only its error code is used.
 */
package com.google.ads;

public class AdRequest {
    /**
     * Why an ad request failed, as handed to AdListener.onFailedToReceiveAd.
     */
    public enum ErrorCode {
        /** No ad was available for the request: the stand-in banner's only answer. */
        NO_FILL;
    }
}
