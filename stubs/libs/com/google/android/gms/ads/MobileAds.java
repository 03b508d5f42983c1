// Stand-in for Google Mobile Ads, an ad service: initialises nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
