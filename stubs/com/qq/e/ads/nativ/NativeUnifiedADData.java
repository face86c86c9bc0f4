// Stand-in for the gdt ad SDK, which cannot run here: a self-rendered ad built from its data. Every
// listener handed to it is kept in a public field, so a run delivers the SDK's callbacks; appStatus
// and progress are fields a run changes before it delivers onADStatusChanged.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedADData {
    private final String title;
    private final String iconUrl;
    private final boolean appAd;
    private final int adPatternType;
    private final AppMiitInfo appMiitInfo;
    public int appStatus;
    public int progress;
    public boolean destroyed;
    public int resumeCount;
    public NativeADEventListener nativeAdEventListener;
    public NativeADMediaListener mediaListener;
    public VideoOption videoOption;

    /**
     * @param adPatternType 2 for a video ad
     * @param appMiitInfo   compliance info of an app ad, or null
     */
    public NativeUnifiedADData(String title, String iconUrl, boolean appAd, int adPatternType, AppMiitInfo appMiitInfo) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.appAd = appAd;
        this.adPatternType = adPatternType;
        this.appMiitInfo = appMiitInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public AppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * A click on any listed view reaches the event listener set at the time of the click.
     */
    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams logoParams, List<View> clickViews, List<View> creativeViews) {
        // Context, container and logoParams go unused, so no ad logo is placed and onADExposed
        // never fires, unlike the SDK, which adds its logo to the container.
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (nativeAdEventListener != null) {
                        nativeAdEventListener.onADClicked();
                    }
                }
            });
        }
    }

    /**
     * Puts a plain video view into the container.
     */
    public void bindMediaView(ViewGroup mediaView, VideoOption videoOption, NativeADMediaListener listener) {
        // Nothing plays here and no media callback fires, unlike the SDK, which plays the video
        // and reports its state to the listener.
        this.videoOption = videoOption;
        this.mediaListener = listener;
        mediaView.addView(new View(mediaView.getContext()));
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.nativeAdEventListener = listener;
    }

    public void resume() {
        resumeCount++;
    }

    public void destroy() {
        destroyed = true;
    }
}
