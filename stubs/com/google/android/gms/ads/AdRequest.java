// Stand-in for the Google Mobile Ads SDK (not rebuilt here): an ad request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The SDK's code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
