// Stand-in for the Facebook Audience Network SDK (not rebuilt here): nothing to initialise.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
