/*
 * Turns system broadcasts into calls on one AppInstallObserver. startObserver stores the observer
 * and registers a single receiver twice: once for package added and removed broadcasts, once for
 * the user-present broadcast. An unlock asks the observer to recheck install state. A package
 * broadcast reports the bare package name and whether it was an addition.
 */
package com.prisario.appwall.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its observer when a package is added or removed, and when the user comes back to the
 * device.
 */
public class BroadcastModel {

    private final Context mContext;
    private AppInstallObserver mObserver;

    /**
     * One receiver instance serves both registrations, so this single onReceive handles every
     * action from both filters.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mObserver.checkInstallState();
            } else if (intent.getData() != null) {
                mObserver.appStateChanged(intent.getData().getSchemeSpecificPart(),
                        Intent.ACTION_PACKAGE_ADDED.equals(action));
            }
        }
    };

    public BroadcastModel(Context context) {
        this.mContext = context;
    }

    public void startObserver(AppInstallObserver observer) {
        // Assigned before either registration, so the first broadcast delivered already has an
        // observer to call.
        this.mObserver = observer;
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, and a filter that names no data
        // scheme would not match them.
        packageFilter.addDataScheme("package");
        mContext.registerReceiver(mReceiver, packageFilter);
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public interface AppInstallObserver {
        void checkInstallState();

        void appStateChanged(String packageName, boolean installed);
    }
}
