// Stand-in for the Facebook Audience Network SDK's InterstitialAd (an ad service that can't be had
// here): the app only names the type.
package com.facebook.ads;

public class InterstitialAd {
}
