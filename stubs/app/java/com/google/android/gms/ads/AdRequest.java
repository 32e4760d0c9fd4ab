// Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service that can't be had here):
// a request carries nothing, since there is no ad service to send it to.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
