/*
 * Builds the confirm dialog shown before an app ad's download. The dialog is titled with the app
 * name, shows the app's icon, and routes its two buttons to a listener.
 */
package com.lannevel.union.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.drawvideo.DrawAdInfo;

public final class UnionSDKDialog {

    private UnionSDKDialog() {
    }

    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }

    /**
     * 创建（不显示）下载确认框，显示应用名和图标。两个按钮都会关闭它。
     */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, DrawAdInfo adInfo) {
        ImageView icon = new ImageView(context);
        // Glide loads the icon asynchronously, so the dialog can show before the image arrives.
        Glide.with(context).load(adInfo.iconUrl).into(icon);
        return new AlertDialog.Builder(context)
                .setTitle(adInfo.appName)
                .setView(icon)
                .setPositiveButton(R.string.feed_ad_action_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener must not be null. AlertDialog dismisses itself after either
                        // button, so the callback needs no dismiss of its own.
                        listener.onDownload();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }
}
