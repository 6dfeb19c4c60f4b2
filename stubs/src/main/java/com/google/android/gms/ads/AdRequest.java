// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest (not served here):
// an empty request made by AdRequest.Builder().build().
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
