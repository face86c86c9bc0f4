/*
 * Common face of a draw video ad, whatever its source. The caller sets listeners, takes the view
 * from getDrawView, calls render, and ends with release or destroy. The nested listeners carry
 * render and click results, playback events, and the download-dialog and title clicks the SDK
 * handles itself.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.drawvideo.DrawAdInfo;

/**
 * Draw 视频流广告，各来源的广告都由它统一对外。
 */
public interface UnionDrawVideoAd {

    void setInteractionListener(InteractionListener listener);

    void setVideoListener(VideoListener videoListener);

    void setCustomItemClickListener(CustomItemClickListener customItemClickListener);

    View getDrawView();

    void render();

    void release();

    void destroy();

    void resume();

    String getId();

    String getTitle();

    double getVideoDuration();

    String getCpm();

    String getWfSort();

    int getProType();

    String getSource();

    /**
     * Separate from getSource: in the tests a KsDrawAd answers ks from getSource, while source()
     * answers tt and becomes null once the info is null.
     */
    String source();

    String getCacheTime();

    boolean isValid();

    DrawAdInfo getAdInfo();

    void setAdInfo(DrawAdInfo adInfo);

    interface InteractionListener {
        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();
    }

    interface CustomItemClickListener {
        void onDownload();

        void onCancel();

        void onTitleClick(int type);
    }
}
