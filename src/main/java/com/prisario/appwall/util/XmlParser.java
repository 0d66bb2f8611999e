package com.prisario.appwall.util;

import android.util.Xml;

import com.prisario.appwall.GiftEntity;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the gift list:
 * {@code <gifts><gift package="..." title="..." details="..." icon="..."/>...</gifts>}.
 */
public class XmlParser {

    /**
     * The gifts in document order; empty when the XML cannot be read. A relative icon resolves
     * against baseUrl, and each market URL gets marketAppend.
     */
    public static List<GiftEntity> loadFromXml(String xml, String baseUrl, String marketAppend) {
        List<GiftEntity> gifts = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "gift".equals(parser.getName())) {
                    String packageName = parser.getAttributeValue(null, "package");
                    String icon = parser.getAttributeValue(null, "icon");
                    if (icon != null && !icon.contains("://")) {
                        icon = baseUrl + icon;
                    }
                    gifts.add(new GiftEntity(parser.getAttributeValue(null, "title"),
                            parser.getAttributeValue(null, "details"), icon, packageName,
                            "market://details?id=" + packageName + marketAppend));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            gifts.clear();
        }
        return gifts;
    }
}
