// Stand-in for the ad service's MobileAds: a plain replacement that lets the settings screen run
// here. No ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing, where the real method starts the ad SDK for the given app.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
