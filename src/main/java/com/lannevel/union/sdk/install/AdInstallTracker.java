/*
 * Waits for a package to be installed after its download and reports the install once. A receiver
 * for package-added broadcasts is registered on the SDK's context and removes itself on the first
 * matching package.
 */
package com.lannevel.union.sdk.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.drawvideo.DrawAdInfo;
import com.lannevel.union.sdk.report.AdEventReporter;

/**
 * 下载完成后等待应用安装，装上后上报一次。
 */
public final class AdInstallTracker {

    private AdInstallTracker() {
    }

    public static void trackInstall(final String packageName, final DrawAdInfo info) {
        // Null or empty package names are ignored, so nothing is registered.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        final Context context = AdUnionTool.getAdTool().getContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so the filter needs this scheme to match
        // at all.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Other packages are skipped and the receiver stays registered; the first match
                // unregisters it before reporting, so a repeat broadcast reports nothing.
                if (intent.getData() != null && packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    context.unregisterReceiver(this);
                    AdEventReporter.reportInstall(info);
                }
            }
        }, filter);
    }
}
