/*
 * Holds one shared entry point for the gift wall. init builds a DataSource from the application
 * context and the given or default AppWallParams, and the other instance methods read from or
 * forward to that DataSource. The display methods choose between GiftDisplayDialog and
 * GiftActivity from the params' target and the first gift's installed and clicked flags. A
 * SharedPreferences counter limits how often the first-gift dialog can be offered. Clicks go
 * through doClickOperation, which marks the entity, reports it, opens the store and notifies data
 * listeners. init must run before the other instance methods, because mDataSource is null until
 * then.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.prisario.adv.R;
import com.prisario.appwall.model.DataSource;
import com.prisario.appwall.model.FirstShowModel;
import com.prisario.appwall.model.MobclickModel;
import com.prisario.appwall.model.switcher.SwitchModel;
import com.prisario.appwall.util.GiftUtils;

import java.util.List;

public class AppWallManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AppWallManager sInstance;

    private AppWallParams mParams;
    private Context mContext;
    private DataSource mDataSource;
    private FirstShowModel mFirstShowModel;

    private AppWallManager() {
    }

    //-----------------API
    public void init(Context context, AppWallParams params) {
        if (params == null) {
            mParams = new AppWallParams();
        } else {
            mParams = params;
        }
        // Only the application context is kept, so the singleton never holds on to an Activity
        // passed in here.
        this.mContext = context.getApplicationContext();
        initInternal();
    }

    /**
     * 获取新的Gift数
     */
    public int getNewCount() {
        return mDataSource.getNewGiftCount();
    }

    /**
     * 开启本地的GiftActivity.
     *
     * @param context
     */
    public void skipGiftActivity(Context context) {
        // With TARGET_DIALOG and a first local gift that is not installed, the dialog is shown and
        // no activity starts. Every other case, including an empty list or the default
        // TARGET_NONE, falls through to GiftActivity.
        if (mParams.getTarget() == AppWallParams.TARGET_DIALOG) {
            if (!mDataSource.isEmpty()) {
                GiftEntity entity = mDataSource.getLocalGifts().get(0);
                if (!entity.isHasInstalled()) {
                    GiftDisplayDialog.showDialog(context, entity);
                    return;
                }
            }
        }
        Intent intent = new Intent(context, GiftActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean canShowGiftDisplayDialog() {
        GiftEntity firstGift = mDataSource.findFirstGift();
        // True only when the first gift has index 0, is neither installed nor clicked, and the
        // stored show count is below the cap. With the default cap of 4, counts 0 to 3 pass; the
        // fourth show raises the count to 4, which blocks any further shows.
        return firstGift != null && firstGift.getIndex() == 0
                && !firstGift.isHasInstalled()
                && !firstGift.isHasClicked()
                && mDataSource.getSharedPreferences().getInt("preference_first_gift_count", 0) < mParams.getDisplayDialogMaxCount();
    }

    public void showGiftDisplayDialog(Activity activity) {
        GiftEntity firstGift = mDataSource.findFirstGift();
        // Checks the same conditions as canShowGiftDisplayDialog except the cap. The counter is
        // raised before showDialog runs, so a show that throws inside showDialog still counts.
        if (firstGift != null && firstGift.getIndex() == 0
                && !firstGift.isHasInstalled()
                && !firstGift.isHasClicked()) {
            SharedPreferences preferences = mDataSource.getSharedPreferences();
            int count = preferences.getInt("preference_first_gift_count", 0);
            preferences.edit().putInt("preference_first_gift_count", count + 1).apply();
            GiftDisplayDialog.showDialog(activity, firstGift);
        }
    }

    public boolean isLoadingFromNet() {
        return mDataSource.isNetTaskRunning();
    }

    /**
     * Activity onResume()是可以调用
     */
    public void reloadGiftsIfTimeAllowed() {
        // Only the sub update interval is passed; whether a reload actually happens is left to
        // DataSource.
        mDataSource.reloadGiftsIfTimeAllowed(mParams.getSubUpdateInterval());
    }

    /**
     * 用户点击Gift后，进行点击操作（跳转到市场，并汇报数据）
     *
     * @param entity
     */
    public void doClickOperation(GiftEntity entity) {
        // The click is marked, reported and recorded by package name before the store opens. If
        // opening fails, only a toast is added, and listeners are notified in both cases.
        entity.setHasClicked(true);
        //--- 汇报点击数据
        MobclickModel.submitClickApp(mContext, entity.getTitle(), entity.getIndex());
        mDataSource.getClickModel().insertPackageName(entity.getPackageName());
        String marketUrl = entity.getMarketUrl();
        boolean isOpenSuccess = GiftUtils.openAppStore(mContext, marketUrl);
        if (!isOpenSuccess) {
            Toast.makeText(mContext, R.string.gift_open_failed, Toast.LENGTH_SHORT).show();
        }
        mDataSource.notifyDataChanged();
    }

    public List<GiftEntity> getUninstalledList() {
        // The filter returns true for each installed gift; getFilterGifts applies it to the gift
        // list.
        DataSource.GiftFilter filter = new DataSource.GiftFilter() {
            @Override
            public boolean isFilted(GiftEntity giftEntity) {
                return giftEntity.isHasInstalled();
            }
        };
        return mDataSource.getFilterGifts(filter);
    }

    /**
     * 添加Gift更新的监听
     *
     * @param listener
     */
    public void addOnDataChangeListener(DataSource.OnDataChangeListener listener) {
        mDataSource.addOnDataChangeListener(listener);
    }

    /**
     * 删除指定的Gift更新的监听器
     *
     * @param listener
     */
    public void removeOnDataChangeListener(DataSource.OnDataChangeListener listener) {
        mDataSource.removeOnDataChangeListener(listener);
    }

    /**
     * 添加Gift加载的监听
     *
     * @param listener
     */
    public void addOnLoadListener(DataSource.OnLoadListener listener) {
        mDataSource.addOnLoadListener(listener);
    }

    /**
     * 删除指定的Gift加载的监听器
     *
     * @param listener
     */
    public void removeOnLoadListener(DataSource.OnLoadListener listener) {
        mDataSource.removeOnLoadListener(listener);
    }

    public AppWallParams getParams() {
        return mParams;
    }

    public SwitchModel getSwitchModel() {
        return mDataSource.getSwitchModel();
    }


    public DataSource getDataSource() {
        return mDataSource;
    }

    public GiftEntity getFirstEntityForShowOnList() {
        if (mFirstShowModel == null) {
            // FirstShowModel is created on first use with the showCount of that moment, so a later
            // showCount change in params does not reach it. This method and
            // updateFirstEntityForShowOnList share that one instance.
            mFirstShowModel = new FirstShowModel(mContext, mParams.getShowCount());
        }
        return mFirstShowModel.getFirstGift(mDataSource.getLocalGifts());
    }

    public void updateFirstEntityForShowOnList() {
        if (mFirstShowModel == null) {
            mFirstShowModel = new FirstShowModel(mContext, mParams.getShowCount());
        }
        mFirstShowModel.incrementFirstGiftShowCount();
    }

    private void initInternal() {
        // Logging and the cache directory are set up before the DataSource is created. The update
        // interval is set before loadLocalData runs.
        GiftUtils.isLogEnabled = mParams.isLogEnabled();
        GiftUtils.initCacheDir(mContext);
        mDataSource = new DataSource(mContext);

        mDataSource.setUpdateInterval(mParams.getUpdateInterval());
        mDataSource.loadLocalData();
    }

    public static AppWallManager getInstance() {
        if (sInstance == null) {
            synchronized (AppWallManager.class) {
                if (sInstance == null) {
                    sInstance = new AppWallManager();
                }
            }
        }
        return sInstance;
    }


}
