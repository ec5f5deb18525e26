// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: the ad service is not
// rebuilt, so initialising it does nothing and no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
