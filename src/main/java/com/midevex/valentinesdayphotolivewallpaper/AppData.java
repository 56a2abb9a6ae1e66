/*
 * Process-wide static state. The parsers refill these lists in place, so code holding a reference
 * to a list sees the new contents.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import java.util.ArrayList;

/**
 * State shared by the main screen and the list parsers.
 */
public class AppData {
    /** The publisher's apps (lwp1.xml), shown in the main screen's strip. */
    public static ArrayList<AppItem> appList = new ArrayList<>();
    /** The featured apps (newapps.xml), shown in the exit dialog. */
    public static ArrayList<AppItem> featuredAppList = new ArrayList<>();
    public static int screenWidth;
    public static int screenHeight;
}
