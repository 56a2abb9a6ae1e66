/*
 * Inherits the whole fetch and parse; the override only changes which list a successful parse
 * replaces.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import java.util.ArrayList;

/**
 * Fetches the publisher's featured apps, in the format WallpaperXmlParser reads, into
 * AppData.featuredAppList.
 */
public class NewAppsXmlParser extends WallpaperXmlParser {

    @Override
    ArrayList<AppItem> targetList() {
        return AppData.featuredAppList;
    }
}
