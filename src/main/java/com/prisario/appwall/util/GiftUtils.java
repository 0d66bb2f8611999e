package com.prisario.appwall.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.lb.library.IOUtil;
import com.lb.library.MD5Util;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.LoadHelper;
import com.prisario.appwall.AppWallUrl;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.entity.GiftVersion;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GiftUtils {
    private static final int TIMEOUT = 5000;

    public static boolean isLogEnabled;

    /** Folder where the net image loader keeps downloaded icons. */
    private static String sImageDir;

    /**
     * Sets up the icon cache; the image loader is started here when the host app has not started
     * it.
     */
    public static void initCacheDir(Context context) {
        sImageDir = LoadHelper.getDefaultDiskDir(context);
        if (ImageLoader.getInstance().getLoadHelper() == null) {
            ImageLoader.getInstance().init(context, null);
        }
    }

    /**
     * The host app's application meta-data "appwall_first_url" and "appwall_second_url", and the
     * optional "appwall_market_append"; null unless both URLs are there.
     */
    public static AppWallUrl parseAppWallUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("appwall_first_url") != null
                    && metaData.getString("appwall_second_url") != null) {
                return new AppWallUrl(metaData.getString("appwall_first_url"),
                        metaData.getString("appwall_second_url"), metaData.getString("appwall_market_append"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The body as text, null on any failure.
     */
    public static String loadGiftXmlFromNet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return IOUtil.readStream(connection.getInputStream(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads {@code <config version="..." interval="..." subInterval="..."/>}; null on failure.
     */
    public static GiftVersion loadVersionFromNet(String url) {
        String xml = loadGiftXmlFromNet(url);
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "config".equals(parser.getName())) {
                    return new GiftVersion(parser.getAttributeValue(null, "version"),
                            parseLong(parser.getAttributeValue(null, "interval")),
                            parseLong(parser.getAttributeValue(null, "subInterval")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static long parseLong(String value) {
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    /**
     * The local file where the icon loader keeps the icon of that URL.
     */
    public static String getImagePath(String iconUrl) {
        return iconUrl == null ? null : sImageDir + MD5Util.getMD5(iconUrl);
    }

    public static boolean isGiftNew(GiftEntity gift) {
        return !gift.isHasClicked() && !gift.isHasInstalled();
    }

    /**
     * Opens the URL with whatever can view it; false when nothing can.
     */
    public static boolean openAppStore(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
