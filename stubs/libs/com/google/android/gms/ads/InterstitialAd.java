// Stand-in for Google Mobile Ads' interstitial ad: the app only declares one.
package com.google.android.gms.ads;

public class InterstitialAd {
}
