package com.prisario.appwall.entity;

/**
 * The gift list's version and its fetch intervals in milliseconds, from the version config.
 */
public class GiftVersion {
    private final String version;
    private final long interval;
    private final long subInterval;

    public GiftVersion(String version, long interval, long subInterval) {
        this.version = version;
        this.interval = interval;
        this.subInterval = subInterval;
    }

    public String getVersion() {
        return version;
    }

    public long getInterval() {
        return interval;
    }

    public long getSubInterval() {
        return subInterval;
    }
}
