// Stand-in for the ads library's banner size (not served here, and an ad service is not rebuilt).
package com.google.android.gms.ads;

public class AdSize {
    /**
     * This stub's BANNER has no width or height, unlike the library's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();
}
