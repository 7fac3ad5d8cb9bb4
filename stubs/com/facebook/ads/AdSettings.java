// Stand-in for the Facebook Audience Network SDK (not rebuilt here).
package com.facebook.ads;

public class AdSettings {
    public static void setTestMode(boolean testMode) {
    }
}
