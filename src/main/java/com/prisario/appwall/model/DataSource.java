/*
 * Keeps the app-wall gift list in memory and in shared preferences. A worker thread first parses
 * the XML cached from the last download. Once the stored refresh interval has passed, it checks a
 * remote version descriptor and downloads fresh XML from one of two mirrors. Every parsed list is
 * posted to the main-thread Handler, where updateQueue replaces mLocalGifts and notifyDataChanged
 * passes the not-installed gifts to SwitchModel and the data listeners. A synchronized running
 * flag blocks overlapping network loads. Install broadcasts update each gift's install state
 * through the AppInstallObserver callbacks.
 */
package com.prisario.appwall.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisario.appwall.AppWallUrl;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.entity.GiftVersion;
import com.prisario.appwall.image.AppWallBitmapLoader;
import com.prisario.appwall.model.switcher.SwitchModel;
import com.prisario.appwall.util.GiftUtils;
import com.prisario.appwall.util.Utils;
import com.prisario.appwall.util.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSource implements BroadcastModel.AppInstallObserver {

    /**
     * These keys are public so that other models handed this same preferences object can read
     * them; MobclickModel stores its reported package names under KEY_INSTALL_PACKAGES.
     */
    public static final String KEY_CLICK_PACKAGES = "preference_clicked_packagenames";
    public static final String KEY_INSTALL_PACKAGES = "preference_update_packagenames";
    public static final String KEY_LAST_TIME = "preference_last_appwall_update";

    /**
     * Remembers which of the two XML URLs last returned data, so the next fetch tries that mirror
     * first.
     */
    private static final String KEY_LAST_SUCCEED_URL = "preference_last_succeed_url";
    /**
     * The interval keys hold values delivered by the version descriptor, and they override the
     * defaults that callers pass in.
     */
    private static final String KEY_UPDATE_INTERVAL = "preference_update_interval";
    private static final String KEY_UPDATE_SUBINTERVAL = "preference_update_subinterval";
    private static final String KEY_LAST_XML = "preference_appwall_data";
    private static final String KEY_IMAGE_BASE_URL = "preference_image_base_url";

    private static final String KEY_GIFT_VERSION = "preference_gift_version";
    private static final String VERSION_URL = "https://versions.example/config.xml";
    private static final String VERSION_EXTRA_URL = "http://backup-versions.example/config.xml";

    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private AppWallUrl mAppWallUrl;

    private final ClickModel mClickModel;
    private final MobclickModel mMobclickModel;
    private final BroadcastModel mBroadcastModel;
    private final SwitchModel mSwitchModel;

    /**
     * Replaced only inside updateQueue, which runs on the main Handler; getLocalGifts hands out
     * this same instance.
     */
    private final List<GiftEntity> mLocalGifts = new ArrayList<>();
    private long mUpdateInterval;
    /**
     * Read and written only through the synchronized accessors, because worker threads and the
     * main thread both touch it.
     */
    private boolean isNetTaskRunning = false;

    private Handler mHandler;

    /**
     * Runs on the worker thread that loadLocalData starts: it shows the cached list first and only
     * then decides whether a network refresh is due.
     */
    private final Runnable mLocalDataTask = new Runnable() {
        @Override
        public void run() {
            final String lastXml = mSharedPreferences.getString(KEY_LAST_XML, null);
            final List<GiftEntity> list = loadGiftsFromXml(lastXml);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateQueue(list);
                }
            });

            // 当前时间
            long nowTime = System.currentTimeMillis();
            // 上次加载网络数据的时间
            long lastLoadTime = mSharedPreferences.getLong(KEY_LAST_TIME, 0);
            // 间隔时间
            long duration = nowTime - lastLoadTime;
            // The server-supplied interval wins over mUpdateInterval. With nothing stored and
            // setUpdateInterval never called, the limit is 0, so any elapsed time triggers a
            // fetch. Example: last load at 1,000,000 ms, now 4,700,000 ms, limit 3,600,000 ms
            // gives 3,700,000 > 3,600,000, so the fetch runs.
            long durationLimit = mSharedPreferences.getLong(KEY_UPDATE_INTERVAL, mUpdateInterval);

            if (GiftUtils.isLogEnabled) {
                toast("获取数据需要的间隔时间:" + durationLimit);
            }

            // The flag is set before the net task runs synchronously on this same worker thread,
            // so loadNetData calls made meanwhile are rejected.
            if (duration > durationLimit) {
                updateNetTaskState(true);
                notifyLoadBegined();
                mNetDataTask.run();
            }
        }
    };

    /**
     * Every exit path clears the running flag and sends onLoadFinished, so load listeners always
     * get a finish after a begin.
     */
    private final Runnable mNetDataTask = new Runnable() {
        @Override
        public void run() {
            if (!Utils.isConnected(mContext)) {
                if (GiftUtils.isLogEnabled) {
                    toast("没有网络!");
                }
                updateNetTaskState(false);
                notifyLoadFinished();
                return;
            }

            // 验证版本号
            GiftVersion giftVersion = loadVersionFromNet();
            // The intervals are saved even when the version is unchanged, so the server can retune
            // refresh timing without forcing a re-download.
            if (giftVersion != null && !TextUtils.isEmpty(giftVersion.getVersion())) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                if (giftVersion.getInterval() > 0) {
                    editor.putLong(KEY_UPDATE_INTERVAL, giftVersion.getInterval());
                }
                if (giftVersion.getSubInterval() > 0) {
                    editor.putLong(KEY_UPDATE_SUBINTERVAL, giftVersion.getSubInterval());
                }
                editor.apply();

                // 版本没有变化
                if (giftVersion.getVersion().equals(mSharedPreferences.getString(KEY_GIFT_VERSION, null))) {
                    if (GiftUtils.isLogEnabled) {
                        toast("版本没有变化!");
                    }
                    updateNetTaskState(false);
                    notifyLoadFinished();
                    return;
                }
                if (GiftUtils.isLogEnabled) {
                    toast("版本已经变化，重新获取数据!");
                }
            } else {
                if (GiftUtils.isLogEnabled) {
                    toast("请求版本失败!");
                }
            }

            // This step is also reached when the version request failed, so a broken version
            // endpoint never blocks the data download.
            HttpResult result = loadGiftXmlFromNet();
            if (result == null) {
                if (GiftUtils.isLogEnabled) {
                    toast("请求地址为空!");
                }
                updateNetTaskState(false);
                notifyLoadFinished();
                return;
            }
            final String xml = result.xml;
            // A null xml means neither mirror returned content.
            if (xml == null) {
                if (GiftUtils.isLogEnabled) {
                    toast("网络请求失败!");
                }
                updateNetTaskState(false);
                notifyLoadFinished();
                return;
            }

            // 保存本次请求的时间
            mSharedPreferences.edit().putLong(KEY_LAST_TIME, System.currentTimeMillis()).apply();

            // 保存版本号
            if (giftVersion != null && !TextUtils.isEmpty(giftVersion.getVersion())) {
                // The version is stored only after XML was actually obtained, so a failed download
                // leaves the old version in place and the next run retries.
                mSharedPreferences.edit().putString(KEY_GIFT_VERSION, giftVersion.getVersion()).apply();
            }

            // 与之前获取的数据一致
            String lastXml = mSharedPreferences.getString(KEY_LAST_XML, null);
            // When the XML is identical, the time and version are already saved, so parsing is
            // skipped and mLocalGifts stays as it is.
            if (lastXml != null && lastXml.equals(xml)) {
                if (GiftUtils.isLogEnabled) {
                    toast("请求到的数据相同!");
                }
                notifyLoadFinished();
                updateNetTaskState(false);
                return;
            }

            // The base URL of the mirror that served this XML is saved with it, so a later parse
            // of the cached XML builds image URLs against the same host.
            mSharedPreferences.edit().putString(KEY_LAST_XML, xml).putString(KEY_IMAGE_BASE_URL, result.httpUrl).apply();

            final List<GiftEntity> list = loadGiftsFromXml(xml);

            // onLoadFinished is sent after updateQueue in the same posted task, so listeners see
            // the new list. The flag below is cleared on the worker thread, possibly before this
            // task runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateQueue(list);
                    notifyLoadFinished();
                }
            });

            updateNetTaskState(false);
        }
    };

    /**
     * Opens the shared preferences file that the click, mobclick and interval state are all stored
     * in.
     */
    public DataSource(Context context) {
        this.mContext = context;
        mSharedPreferences = context.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
        mHandler = new Handler(Looper.getMainLooper());
        mAppWallUrl = GiftUtils.parseAppWallUrl(context);
        mClickModel = new ClickModel();
        mMobclickModel = new MobclickModel();
        mBroadcastModel = new BroadcastModel(mContext);
        mSwitchModel = new SwitchModel();
    }

    /**
     * The click and mobclick models must be initialized here before the worker thread starts,
     * because loadGiftsFromXml queries them for every entity.
     */
    public void loadLocalData() {
        mClickModel.init(mSharedPreferences);
        mMobclickModel.init(mSharedPreferences);
        mBroadcastModel.startObserver(this);
        new Thread(mLocalDataTask).start();
    }

    /**
     * The flag is set before the thread starts, so a second call made immediately afterwards is
     * rejected.
     */
    public void loadNetData() {
        if (isNetTaskRunning()) {
            toast("任务重复,已被阻止!");
        } else {
            updateNetTaskState(true);
            notifyLoadBegined();
            new Thread(mNetDataTask).start();
        }
    }

    /**
     * A stored sub-interval overrides the argument, and an empty list forces a load whatever the
     * time. Example: duration 600,000 ms, last update 700,000 ms ago gives 700,000 > 600,000, so
     * it loads.
     */
    public void reloadGiftsIfTimeAllowed(long subUpdateInterval) {

        long duration = mSharedPreferences.getLong(KEY_UPDATE_SUBINTERVAL, subUpdateInterval);
        long nowTime = System.currentTimeMillis();
        long lastUpdateTime = mSharedPreferences.getLong(KEY_LAST_TIME, 0);
        if (GiftUtils.isLogEnabled) {
            toast("列表界面获取数据需要的间隔时间:" + duration);
        }

        if (mLocalGifts.isEmpty() || nowTime - lastUpdateTime > duration) {
            loadNetData();
        }
    }

    /**
     * Runs on the main thread. A null list, from empty XML or missing URL config, clears the
     * gifts. Icons not yet on disk are queued for preloading.
     */
    private void updateQueue(List<GiftEntity> gifts) {
        if (GiftUtils.isLogEnabled) {
            toast("解析数据" + (gifts == null || gifts.isEmpty() ? "失败!" : "成功!"));
        }
        mLocalGifts.clear();
        if (gifts != null) {
            mLocalGifts.addAll(gifts);
        }
        for (GiftEntity giftEntity : mLocalGifts) {
            if (!giftEntity.isIconLoaded()) {
                AppWallBitmapLoader.preLoadBitmap(giftEntity.getIconPath());
            }
        }
        if (GiftUtils.isLogEnabled) {
            toast("总共:" + mLocalGifts.size() + "个");
        }
        notifyDataChanged();
    }

    public ClickModel getClickModel() {
        return mClickModel;
    }

    public MobclickModel getMobclickModel() {
        return mMobclickModel;
    }

    private synchronized void updateNetTaskState(boolean state) {
        isNetTaskRunning = state;
    }

    public synchronized boolean isNetTaskRunning() {
        return isNetTaskRunning;
    }

    public boolean isEmpty() {
        return mLocalGifts.isEmpty();
    }

    public List<GiftEntity> getLocalGifts() {
        return mLocalGifts;
    }

    /**
     * Builds a new list on each call, keeping the gifts for which the filter returns false, in
     * their original order.
     */
    public List<GiftEntity> getFilterGifts(GiftFilter filter) {
        List<GiftEntity> gifts = new ArrayList<>();
        for (GiftEntity giftEntity : mLocalGifts) {
            if (!filter.isFilted(giftEntity)) {
                gifts.add(giftEntity);
            }
        }
        return gifts;
    }

    public void setUpdateInterval(long updateInterval) {
        this.mUpdateInterval = updateInterval;
    }

    /**
     * SwitchModel receives only gifts not yet installed. The listeners are called synchronously on
     * the caller's thread, which may be a worker thread when this is reached through
     * checkInstallState.
     */
    public void notifyDataChanged() {
        GiftFilter filterInstalled = new GiftFilter() {
            @Override
            public boolean isFilted(GiftEntity giftEntity) {
                return giftEntity.isHasInstalled();
            }
        };
        mSwitchModel.onDataChanged(getFilterGifts(filterInstalled));
        for (OnDataChangeListener listener : mOnDataChangeListeners) {
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * The begin and finish notifications are posted to the main thread, so listeners can touch UI
     * even though loads start on worker threads.
     */
    private void notifyLoadBegined() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnLoadListener listener : mOnLoadListeners) {
                    if (listener != null) {
                        listener.onLoadBegined();
                    }
                }
            }
        });
    }

    private void notifyLoadFinished() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnLoadListener listener : mOnLoadListeners) {
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                }
            }
        });
    }

    private final List<OnDataChangeListener> mOnDataChangeListeners = new ArrayList<>();
    private final List<OnLoadListener> mOnLoadListeners = new ArrayList<>();

    /**
     * The contains check, which uses equals, keeps one entry per listener, so adding the same
     * listener twice gives one callback.
     */
    public void addOnDataChangeListener(OnDataChangeListener listener) {
        if (!mOnDataChangeListeners.contains(listener)) {
            mOnDataChangeListeners.add(listener);
        }
    }

    public void removeOnDataChangeListener(OnDataChangeListener listener) {
        mOnDataChangeListeners.remove(listener);
    }

    public void addOnLoadListener(OnLoadListener listener) {
        if (!mOnLoadListeners.contains(listener)) {
            mOnLoadListeners.add(listener);
        }
    }

    public void removeOnLoadListener(OnLoadListener listener) {
        mOnLoadListeners.remove(listener);
    }

    public interface OnDataChangeListener {
        void onDataChanged();
    }

    public interface OnLoadListener {
        void onLoadBegined();

        void onLoadFinished();
    }

    /**
     * Returns null when the XML is empty or no URL config was parsed. Each entity gets its
     * install, clicked and icon-cached flags and its position index. A gift that is both clicked
     * and installed is handed to MobclickModel, which reports it once.
     */
    private List<GiftEntity> loadGiftsFromXml(String xml) {
        List<GiftEntity> list = null;
        if (!TextUtils.isEmpty(xml) && mAppWallUrl != null) {
            // Uses the base URL saved with the last download, falling back to the first configured
            // base when none is stored.
            String baseUrl = mSharedPreferences.getString(KEY_IMAGE_BASE_URL, mAppWallUrl.getFirstBaseUrl());
            list = XmlParser.loadFromXml(xml, baseUrl, mAppWallUrl.getMarketAppend());
            int index = 0;
            for (GiftEntity entity : list) {
                entity.setHasInstalled(Utils.isPackageInstalled(mContext, entity.getPackageName()));
                entity.setHasClicked(mClickModel.isClicked(entity.getPackageName()));
                // 是否 预加载
                entity.setIconLoaded(Utils.exists(GiftUtils.getImagePath(entity.getIconPath())));
                entity.setIndex(index++);
                if (entity.isHasClicked() && entity.isHasInstalled()) {
                    // 提交信息
                    mMobclickModel.insertSubmitted(mContext, entity);
                }
            }
        }
        return list;
    }

    /**
     * 从网络获取数据
     */
    private HttpResult loadGiftXmlFromNet() {
        // The result itself is never null; with no URL config both fields stay null, and the net
        // task treats that as a failed request.
        HttpResult result = new HttpResult();
        if (mAppWallUrl == null) {
            return result;
        }

        String lastSucceedUrl = mSharedPreferences.getString(KEY_LAST_SUCCEED_URL, null);
        // If the second mirror succeeded last time, the two are swapped so it is tried first.
        // Example: the stored URL equals the second URL, so after the swap getFirstXmlUrl returns
        // it.
        if (lastSucceedUrl != null && lastSucceedUrl.equals(mAppWallUrl.getSecondXmlUrl())) {
            mAppWallUrl.swapUrl();
        }

        if (GiftUtils.isLogEnabled) {
            toast("优先请求:" + mAppWallUrl.getFirstXmlUrl());
        }

        result.httpUrl = mAppWallUrl.getFirstBaseUrl();
        result.xml = GiftUtils.loadGiftXmlFromNet(mAppWallUrl.getFirstXmlUrl());

        if (!TextUtils.isEmpty(result.xml)) {
            MobclickModel.submitRequestResult(mContext, result.httpUrl, true);
            mSharedPreferences.edit().putString(KEY_LAST_SUCCEED_URL, mAppWallUrl.getFirstXmlUrl()).apply();
        } else {
            MobclickModel.submitRequestResult(mContext, result.httpUrl, false);
            // httpUrl switches to the second base before the second request, so the base URL saved
            // with the XML matches where it came from.
            result.httpUrl = mAppWallUrl.getSecondBaseUrl();
            result.xml = GiftUtils.loadGiftXmlFromNet(mAppWallUrl.getSecondXmlUrl());
            if (!TextUtils.isEmpty(result.xml)) {
                MobclickModel.submitRequestResult(mContext, result.httpUrl, true);
                mSharedPreferences.edit().putString(KEY_LAST_SUCCEED_URL, mAppWallUrl.getSecondXmlUrl()).apply();
            } else {
                MobclickModel.submitRequestResult(mContext, result.httpUrl, false);
            }
        }
        return result;
    }

    private GiftVersion loadVersionFromNet() {
        // The extra descriptor URL is tried only when the primary returns null.
        GiftVersion version = GiftUtils.loadVersionFromNet(VERSION_URL);
        if (version == null) {
            version = GiftUtils.loadVersionFromNet(VERSION_EXTRA_URL);
        }
        return version;
    }

    /**
     * Posts to the main thread so the net task's worker thread can show log toasts.
     */
    private void toast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns 5 while no gifts are loaded; otherwise it counts the gifts GiftUtils.isGiftNew
     * accepts, so the result ranges from 0 to the list size.
     */
    public int getNewGiftCount() {

        if (mLocalGifts.isEmpty()) {
            return 5;
        }

        int count = 0;
        for (GiftEntity gift : mLocalGifts) {
            if (GiftUtils.isGiftNew(gift)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the first gift whose package name matches, or null for a null name or no match.
     */
    public GiftEntity findGiftByPackageName(String packageName) {
        if (packageName == null) {
            return null;
        }
        for (GiftEntity gift : mLocalGifts) {
            if (packageName.equals(gift.getPackageName())) {
                return gift;
            }
        }
        return null;
    }


    /**
     * Skipped while a network load is running. Each gift's flag is compared with the package
     * manager, mismatches are flipped, and listeners are notified once only if any flag changed.
     */
    @Override
    public void checkInstallState() {
        if (isNetTaskRunning()) {
            return;
        }
        boolean hasDataChanged = false;
        for (GiftEntity gift : mLocalGifts) {
            if (gift.isHasInstalled() != Utils.isPackageInstalled(mContext, gift.getPackageName())) {
                gift.setHasInstalled(!gift.isHasInstalled());
                hasDataChanged = true;
            }
        }
        if (hasDataChanged) {
            notifyDataChanged();
        }
    }

    /**
     * Only a gift in the current list is updated; packages that are not in the list are ignored.
     */
    @Override
    public void appStateChanged(String packageName, boolean installed) {
        GiftEntity gift = findGiftByPackageName(packageName);
        if (gift != null) {
            gift.setHasInstalled(installed);
            notifyDataChanged();
        }
    }

    public interface GiftFilter {
        boolean isFilted(GiftEntity giftEntity);
    }

    public SwitchModel getSwitchModel() {
        return mSwitchModel;
    }

    /**
     * Returns the gift at position 0, or null when the list is empty.
     */
    public GiftEntity findFirstGift() {
        return mLocalGifts != null && !mLocalGifts.isEmpty() ? mLocalGifts.get(0) : null;
    }

    /**
     * The XML text together with the base URL of the mirror that served it; either field may be
     * null.
     */
    private final class HttpResult {
        String httpUrl;
        String xml;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }
}
