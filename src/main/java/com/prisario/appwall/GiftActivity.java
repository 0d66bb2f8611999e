/*
 * Lists the gifts from the shared AppWallManager that are not installed. onCreate registers for
 * changes and fills the list at once. onResume asks the manager to reload when its timing allows.
 * Each change arrives at onDataChanged, which copies the current list into mGifts and refreshes
 * the adapter. onDestroy unregisters, and a tap passes the tapped gift to the manager.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.adv.R;
import com.prisario.appwall.image.AppWallBitmapLoader;
import com.prisario.appwall.model.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift wall: the uninstalled gifts, each with its icon, badge and title; a tap runs the click
 * operation.
 */
public class GiftActivity extends Activity implements AdapterView.OnItemClickListener,
        DataSource.OnDataChangeListener {

    /**
     * This is the list the adapter and click handler read; it is changed only in onDataChanged and
     * keeps the same object throughout.
     */
    private final List<GiftEntity> mGifts = new ArrayList<>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mGifts.size();
        }

        @Override
        public GiftEntity getItem(int position) {
            return mGifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and every field is set again below so that no
            // data from its previous gift remains.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(GiftActivity.this).inflate(R.layout.adv_gift_item, parent, false);
            GiftEntity gift = getItem(position);
            GiftDisplayActivity.setupBadge(gift, (ImageView) view.findViewById(R.id.adv_gift_new));
            ((TextView) view.findViewById(R.id.adv_gift_title)).setText(gift.getTitle());
            // The icon loads asynchronously; the loader is handed the ImageView and the icon path
            // of this gift.
            AppWallBitmapLoader.loadBitmap((ImageView) view.findViewById(R.id.adv_gift_icon), gift.getIconPath());
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        ListView listView = (ListView) findViewById(R.id.gift_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // The listener is registered before the first fill, so any change that arrives afterwards
        // also updates the list.
        AppWallManager.getInstance().addOnDataChangeListener(this);
        // This fills the list from the manager's current data straight away, without waiting for a
        // change callback.
        onDataChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager decides whether enough time has passed to fetch the gifts again; new data
        // arrives through onDataChanged.
        AppWallManager.getInstance().reloadGiftsIfTimeAllowed();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super so the manager stops calling back into an activity
        // that is being destroyed.
        AppWallManager.getInstance().removeOnDataChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        // The list is cleared and refilled in place rather than replaced, so the adapter keeps
        // reading the same object.
        mGifts.clear();
        mGifts.addAll(AppWallManager.getInstance().getUninstalledList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has no headers, so the position indexes mGifts directly.
        AppWallManager.getInstance().doClickOperation(mGifts.get(position));
    }
}
