// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdSize (not served here):
// only the BANNER size the app uses.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
