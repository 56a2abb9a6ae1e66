/*
 * Plain holder for an app entry's name, link and image link, each read and set through its own
 * accessor with no checks, so any field may be null.
 */
package com.midevex.valentinesdayphotolivewallpaper;

public class AppItem {
    private String appName;
    private String appUrl;
    private String imgUrl;

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setAppName(String name) {
        this.appName = name;
    }

    public void setAppUrl(String url) {
        this.appUrl = url;
    }

    public void setImgUrl(String url) {
        this.imgUrl = url;
    }
}
