/*
 * Downloads an XML app list and builds AppItems in a local list. Only after the whole stream has
 * been read does it swap them into targetList(), so a failure partway through leaves the old
 * contents in place.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the publisher's app list and fills AppData.appList with it. The list has the form
 * {@code <apps><app><name/><url>market://details?id=<package></url><image/></app>...</apps>}.
 * A failed fetch or parse throws and leaves the list as it was.
 */
public class WallpaperXmlParser {

    public void parseXmlData(String url) throws Exception {
        ArrayList<AppItem> items = new ArrayList<>();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);
            AppItem item = null;
            // Only start tags matter: nextText reads an element's text and stops at its end tag,
            // and unknown tags fall through the switch. name, url and image apply to the latest
            // app. Example: "<apps><app><name>Broken</app>" throws at the mismatched end tag, so
            // the target list stays as it was.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "app":
                        item = new AppItem();
                        items.add(item);
                        break;
                    case "name":
                        item.setAppName(parser.nextText().trim());
                        break;
                    case "url":
                        item.setAppUrl(parser.nextText().trim());
                        break;
                    case "image":
                        item.setImgUrl(parser.nextText().trim());
                        break;
                }
            }
        } finally {
            // The connection is released whether or not the parse succeeded.
            connection.disconnect();
        }
        targetList().clear();
        targetList().addAll(items);
    }

    /** The list that a parse fills. */
    ArrayList<AppItem> targetList() {
        return AppData.appList;
    }
}
