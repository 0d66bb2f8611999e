package com.prisario.appwall;

/**
 * The two gift XML URLs, tried in order, and the text appended to each market URL. A base URL is
 * its XML URL up to and including the last '/'; relative icons resolve against it.
 */
public class AppWallUrl {
    private String firstXmlUrl;
    private String secondXmlUrl;
    private final String marketAppend;

    public AppWallUrl(String firstXmlUrl, String secondXmlUrl, String marketAppend) {
        this.firstXmlUrl = firstXmlUrl;
        this.secondXmlUrl = secondXmlUrl;
        this.marketAppend = marketAppend == null ? "" : marketAppend;
    }

    public String getFirstXmlUrl() {
        return firstXmlUrl;
    }

    public String getSecondXmlUrl() {
        return secondXmlUrl;
    }

    public String getFirstBaseUrl() {
        return baseUrl(firstXmlUrl);
    }

    public String getSecondBaseUrl() {
        return baseUrl(secondXmlUrl);
    }

    public String getMarketAppend() {
        return marketAppend;
    }

    /**
     * The second pair becomes the first.
     */
    public void swapUrl() {
        String first = firstXmlUrl;
        firstXmlUrl = secondXmlUrl;
        secondXmlUrl = first;
    }

    private static String baseUrl(String xmlUrl) {
        return xmlUrl.substring(0, xmlUrl.lastIndexOf('/') + 1);
    }
}
