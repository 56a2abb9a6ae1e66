/*
 * A static slot that is set before the crop screen starts and read in its onCreate.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.net.Uri;

/**
 * Hands the picked photo from Settings to the crop screen.
 */
public class SharedImage {
    public static Uri imageUri;
}
