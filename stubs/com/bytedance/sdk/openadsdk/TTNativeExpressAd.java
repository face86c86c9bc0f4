// Stand-in for the tt ad SDK, which cannot run here: an express (SDK-rendered) ad. Every
// listener handed to it is kept in a public field, so a run delivers the SDK's callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final int interactionType;
    private final View expressAdView;
    public boolean canInterruptVideoPlay;
    public boolean destroyed;
    public ExpressAdInteractionListener expressAdInteractionListener;
    public ExpressVideoAdListener expressVideoAdListener;
    public TTAppDownloadListener downloadListener;

    public TTNativeExpressAd(Context context, int interactionType) {
        this.interactionType = interactionType;
        this.expressAdView = new View(context);
    }

    public int getInteractionType() {
        return interactionType;
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        this.canInterruptVideoPlay = canInterruptVideoPlay;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.expressAdInteractionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.expressVideoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Renders at once: the express view is the rendered ad.
     */
    public void render() {
        // The tt SDK renders asynchronously and reports the result later. This stub calls
        // onRenderSuccess synchronously, never calls onRenderFail, and passes the view's current
        // size, which is 0 by 0 until the view is laid out.
        if (expressAdInteractionListener != null) {
            expressAdInteractionListener.onRenderSuccess(expressAdView, expressAdView.getWidth(), expressAdView.getHeight());
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
