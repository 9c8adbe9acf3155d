/*
 * Stand-in for the AdMob SDK's ad request error code (com.google.ads), which can't be had: an ad
 * service is not rebuilt.
 */
package com.google.ads;

/**
 * Why an ad request failed, as handed to c_2.a(e).
 */
public enum e {
    /** No ad was available for the request: the stand-in banner's only answer. */
    NO_FILL;
}
