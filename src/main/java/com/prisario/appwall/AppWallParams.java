/*
 * Carries the settings that AppWallManager.init reads, through setters that return this so calls
 * can be chained. An instance with no setters called keeps the defaults below. The default update
 * interval is computed in int arithmetic as 6*24*60*60*1000 = 518,400,000 ms, which fits in an int
 * before widening to long.
 */
package com.prisario.appwall;

public class AppWallParams {

    /**
     * 不打开任何界面
     */
    public static final int TARGET_NONE = 0;

    /**
     * 打开弹出框
     */
    public static final int TARGET_DIALOG = 1;

    //控制，点击后，直接跳到GiftAcitivity
    private boolean autoSkip = false;

    //Gift的刷新时间，默认6天，低于此值，将不从网络获取Gift
    private long updateInterval = 6 * 24 * 60 * 60 * 1000;

    //Gift在一段时间(10小时)重新加载一次本地的配置文件
    private long subUpdateInterval = 36000000;

    //缓存显示的数量
    private int showCount = 6;

    //缓存dialog显示的最大次数
    private int displayDialogMaxCount = 4;

    /**
     * Defaults to 0, which is TARGET_NONE. Only TARGET_DIALOG changes behaviour in
     * AppWallManager.skipGiftActivity; any other value opens GiftActivity.
     */
    private int target;

    /**
     * Read into GiftUtils.isLogEnabled only when AppWallManager.init runs.
     */
    private boolean isLogEnabled;

    public boolean isAutoSkip() {
        return autoSkip;
    }

    public AppWallParams setAutoSkip(boolean autoSkip) {
        this.autoSkip = autoSkip;
        return this;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public AppWallParams setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
        return this;
    }

    public int getTarget() {
        return target;
    }

    public AppWallParams setTarget(int target) {
        this.target = target;
        return this;
    }

    public boolean isLogEnabled() {
        return isLogEnabled;
    }

    public AppWallParams setLogEnabled(boolean logEnabled) {
        isLogEnabled = logEnabled;
        return this;
    }

    public long getSubUpdateInterval() {
        return subUpdateInterval;
    }

    public AppWallParams setSubUpdateInterval(long subUpdateInterval) {
        this.subUpdateInterval = subUpdateInterval;
        return this;
    }

    public int getShowCount() {
        return showCount;
    }

    public AppWallParams setShowCount(int showCount) {
        this.showCount = showCount;
        return this;
    }

    public int getDisplayDialogMaxCount() {
        return displayDialogMaxCount;
    }

    public AppWallParams setDisplayDialogMaxCount(int displayDialogMaxCount) {
        this.displayDialogMaxCount = displayDialogMaxCount;
        return this;
    }
}
