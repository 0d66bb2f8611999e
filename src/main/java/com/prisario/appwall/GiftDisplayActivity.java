/*
 * Shows one featured gift full screen above a row of further gifts, all read from Parcelable
 * extras set by openGiftDisplay. An OnAdLoadListener cannot travel in an Intent, so
 * openGiftDisplay parks it in the static LISTENER_HOLDER under a time-based key, and getGiftData
 * looks it up again. The listener hears onOpened on first creation and onFailed when no featured
 * gift arrived. It hears onClosed from finish or from a final onDestroy, after which
 * releaseListener drops the map entry. A tap on the featured gift or on a row marks the matching
 * local gift clicked, passes it to AppWallManager.doClickOperation and closes the page.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.R;
import com.prisario.adv.base.OnAdLoadListener;
import com.prisario.appwall.image.AppWallBitmapLoader;
import com.prisario.appwall.model.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {
    private static final String KEY_GIFT = "KEY_GIFT";
    private static final String KEY_LISTENER = "KEY_LISTENER";
    private static final String KEY_GIFT_LIST = "KEY_GIFT_LIST";
    /**
     * Maps the key carried in KEY_LISTENER to its listener until releaseListener removes the
     * entry.
     */
    private static final Map<String, OnAdLoadListener> LISTENER_HOLDER = new HashMap<>();

    private GiftEntity mGiftEntity;
    private ArrayList<GiftEntity> mGiftList;
    private OnAdLoadListener mOnAdLoadListener;
    private String mListenerKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title bar is removed and fullscreen is set before super.onCreate and setContentView,
        // because window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (!getGiftData(getIntent())) {
            // The listener hears onFailed and is released before finish, so finish sees a null
            // listener and does not also report onClosed.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onFailed("No Gift to display");
                releaseListener();
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_gift_display);
        setupGiftEntity();
        setupGiftList();
        findViewById(R.id.gift_display_close).setOnClickListener(this);
        findViewById(R.id.gift_display_download).setOnClickListener(this);
        // A page recreated after a configuration change was already reported open.
        if (mOnAdLoadListener != null && savedInstanceState == null) {
            mOnAdLoadListener.onOpened();
        }
    }

    private void setupGiftEntity() {
        ImageView icon = (ImageView) findViewById(R.id.gift_display_icon);
        TextView title = (TextView) findViewById(R.id.gift_display_title);
        TextView des = (TextView) findViewById(R.id.gift_display_des);
        title.setText(mGiftEntity.getTitle());
        des.setText(mGiftEntity.getDetails());
        AppWallBitmapLoader.loadBitmap(icon, mGiftEntity.getIconPath());
        icon.setOnClickListener(this);
    }

    private void setupGiftList() {
        ViewGroup group = (ViewGroup) findViewById(R.id.gift_display_gift);
        // Example: 3 gifts and 4 child slots fill slots 0 to 2 and make slot 3 invisible. A
        // missing list hides every slot, and gifts beyond the slot count are not shown.
        int giftSize = mGiftList == null ? 0 : mGiftList.size();
        int viewSize = group.getChildCount();
        for (int i = 0; i < viewSize; i++) {
            if (i >= giftSize) {
                group.getChildAt(i).setVisibility(View.INVISIBLE);
            } else {
                fillGiftToView(mGiftList.get(i), group.getChildAt(i));
            }
        }
    }

    private void fillGiftToView(GiftEntity giftEntity, View item) {
        ImageView iconView = (ImageView) item.findViewById(R.id.adv_gift_icon);
        ImageView hintView = (ImageView) item.findViewById(R.id.adv_gift_new);
        TextView nameView = (TextView) item.findViewById(R.id.adv_gift_title);

        setupBadge(giftEntity, hintView);

        nameView.setText(giftEntity.getTitle());
        AppWallBitmapLoader.loadBitmap(iconView, giftEntity.getIconPath());

        // The tag is how onClick finds the gift that a row stands for.
        item.setTag(giftEntity);
        item.setOnClickListener(this);
    }

    /**
     * Also used by GiftActivity's rows.
     */
    static void setupBadge(GiftEntity giftEntity, ImageView hintView) {
        // A badge is shown only for unclicked, uninstalled gifts with index 0 to 4: index 0 or 1
        // gets the new image, 2 to 4 the hot image, and 5 or more gets no badge.
        boolean showHintImage = !giftEntity.isHasClicked() && !giftEntity.isHasInstalled() && giftEntity.getIndex() < 5;
        if (showHintImage) {
            hintView.setVisibility(View.VISIBLE);
            //大于等于2，显示热门
            hintView.setImageResource(giftEntity.getIndex() < 2 ? R.drawable.new_image : R.drawable.appwall_hot);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    private boolean getGiftData(Intent intent) {
        if (intent != null) {
            mGiftEntity = intent.getParcelableExtra(KEY_GIFT);
            mGiftList = intent.getParcelableArrayListExtra(KEY_GIFT_LIST);
            mListenerKey = intent.getStringExtra(KEY_LISTENER);
            if (mListenerKey != null) {
                mOnAdLoadListener = LISTENER_HOLDER.get(mListenerKey);
            }
        }
        // Only the featured gift is required; the list and the listener key may be absent.
        return mGiftEntity != null;
    }

    /**
     * 打开Appwall Display界面
     *
     * @param context
     * @param entity
     */
    public static void openGiftDisplay(Context context, GiftEntity entity, ArrayList<GiftEntity> giftList, OnAdLoadListener listener) {
        Intent intent = new Intent(context, GiftDisplayActivity.class);
        if (entity != null) {
            intent.putExtra(KEY_GIFT, entity);
        }
        if (listener != null) {
            // The current time in milliseconds becomes the key the activity later uses to find
            // this listener in LISTENER_HOLDER.
            String key = String.valueOf(System.currentTimeMillis());
            LISTENER_HOLDER.put(key, listener);
            intent.putExtra(KEY_LISTENER, key);
        }
        if (giftList != null) {
            intent.putParcelableArrayListExtra(KEY_GIFT_LIST, giftList);
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gift_display_close) {
            finish();
        } else if (v.getId() == R.id.gift_display_download || v.getId() == R.id.gift_display_icon) {
            setGiftEntityClicked(mGiftEntity);
            AppWallManager.getInstance().doClickOperation(mGiftEntity);
            finish();
        } else {
            // Any other clickable view is a gift row, whose tag was set in fillGiftToView.
            GiftEntity entity = (GiftEntity) v.getTag();
            setGiftEntityClicked(entity);
            AppWallManager.getInstance().doClickOperation(entity);
            finish();
        }
    }

    private void setGiftEntityClicked(GiftEntity entity) {
        // Matches by equals against the DataSource list, because the entity here came out of an
        // Intent and may not be the same object as the list entry. Only the first match is marked.
        // Nothing happens before AppWallManager.init, while the DataSource is null.
        DataSource source = AppWallManager.getInstance().getDataSource();
        if (entity != null && source != null) {
            List<GiftEntity> gifts = source.getLocalGifts();
            Iterator<GiftEntity> iterator = gifts.iterator();
            while (iterator.hasNext()) {
                GiftEntity localGift = iterator.next();
                if (localGift.equals(entity)) {
                    localGift.setHasClicked(true);
                    break;
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onClosed();
            // releaseListener nulls the field, so the onDestroy that follows does not report
            // onClosed a second time.
            releaseListener();
        }
    }

    @Override
    protected void onDestroy() {
        // This covers a destroy that did not go through finish(). A configuration change keeps
        // the listener for the recreated page.
        if (mOnAdLoadListener != null && !isChangingConfigurations()) {
            mOnAdLoadListener.onClosed();
            releaseListener();
        }
        super.onDestroy();
    }

    private void releaseListener() {
        if (mListenerKey != null) {
            LISTENER_HOLDER.remove(mListenerKey);
        }
        mOnAdLoadListener = null;
    }
}
