// Stand-in for the tt ad SDK, which cannot run here: a self-rendered draw ad built from its
// data. Every listener handed to it is kept in a public field, so a run delivers the SDK's callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTDrawFeedAd implements TTFeedAd {
    private final String title;
    private final String description;
    private final String buttonText;
    private final int interactionType;
    private final double videoDuration;
    private final View adView;
    public TTImage icon;
    public TTImage videoCoverImage;
    public boolean canInterruptVideoPlay;
    public boolean destroyed;
    public AdInteractionListener adInteractionListener;
    public VideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;

    /**
     * @param interactionType 4 for an app download ad
     * @param videoDuration   seconds
     */
    public TTDrawFeedAd(Context context, String title, String description, String buttonText, int interactionType, double videoDuration) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.interactionType = interactionType;
        this.videoDuration = videoDuration;
        this.adView = new View(context);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    public TTImage getIcon() {
        return icon;
    }

    public TTImage getVideoCoverImage() {
        return videoCoverImage;
    }

    /**
     * No logo here.
     */
    public Bitmap getAdLogo() {
        return null;
    }

    /**
     * The video view.
     */
    public View getAdView() {
        return adView;
    }

    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        this.canInterruptVideoPlay = canInterruptVideoPlay;
    }

    /**
     * A click on any view of either list is the ad's creative click.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        // The tt SDK reports clicks on clickViews through onAdClicked and clicks on creativeViews
        // through onAdCreativeClick. This stub sends both lists to onAdCreativeClick, and it never
        // calls onAdShow on its own.
        this.adInteractionListener = listener;
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    adInteractionListener.onAdCreativeClick(clicked, TTDrawFeedAd.this);
                }
            });
        }
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void destroy() {
        destroyed = true;
    }
}
