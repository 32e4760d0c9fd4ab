// Stand-in for the Google Mobile Ads SDK's AdListener (an ad service that can't be had here):
// callbacks with empty bodies, for callers to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
