/*
 * Wraps one draw-style video ad from one of several ad SDKs behind the UnionDrawVideoAd interface;
 * the constructor used fixes the source tag and which SDK object is held. A caller usually sets
 * its video and custom-click listeners first. It then calls setInteractionListener, which builds
 * or requests the ad view and reports render success; getDrawView returns that view, render starts
 * playback or the detail-card animation, and release or destroy free resources. SDK callbacks are
 * forwarded to the caller's listeners and reported through AdEventReporter, and the tt, ks and gdt
 * show callbacks also ask UnionAdManager to preload the next draw ad for the same slot. The scene
 * value picks the layout, and in scene 1 a CountDownTimer kept in a static field, shared by all
 * instances, drives a remaining-seconds label.
 */
package com.lannevel.union.sdk.drawvideo;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.install.AdInstallTracker;
import com.lannevel.union.sdk.manager.UnionAdManager;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw 视频流广告适配类，支持 tt、ks、gdt、adx 四种来源。
 */
public final class DrawVideoAdImpl implements UnionDrawVideoAd {

    /**
     * Static, so one timer is shared by all instances: starting a countdown in any ad cancels
     * whatever timer another ad left here, and release on any instance cancels and clears it.
     */
    static CountDownTimer countDownTimer;
    /**
     * Each constructor assigns only one of these five SDK ad objects, and every accessor picks its
     * path from the source string plus a null check on the matching field. TTDrawFeedAd and
     * TTNativeExpressAd both carry the source "tt", so the tt branches test which of the two is
     * non-null.
     */
    private TTDrawFeedAd ttFeedAd;
    private KsDrawAd ksDrawAd;
    private TTNativeExpressAd ttExpressAd;
    private LiquidDrawVideoAd adxDrawAd;
    private NativeUnifiedADData gdtNativeAd;
    /**
     * Built by render for tt feed ads outside scenes 1 to 3. It is cancelled before render starts
     * a new one and again in release, so no earlier run keeps moving views that were reset or
     * dropped.
     */
    private Animator detailAnimator;
    /**
     * Built by setInteractionListener for tt feed and gdt ads and returned by getDrawView on those
     * paths; it is null until that call has run and again after release.
     */
    private View drawView;
    /**
     * Filled in scenes 1 to 3 of the tt feed path; its ad_video_time label is what the scene-1
     * countdown on that path writes to.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    KSDrawVideoAdViewHolder ksViewHolder;
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    /**
     * Filled by the tt feed path for every other scene. render reads it without a null check, so
     * for such ads setInteractionListener must run before render.
     */
    DrawVideoAdViewHolder viewHolder;
    /**
     * SDK callbacks read these listener fields at the moment they fire rather than capturing them,
     * so a listener set after setInteractionListener still gets later events, and release setting
     * them to null silences late callbacks.
     */
    UnionDrawVideoAd.InteractionListener interactionListener;
    UnionDrawVideoAd.VideoListener videoListener;
    UnionDrawVideoAd.CustomItemClickListener customItemClickListener;

    /**
     * 记录视频播放开始的时间
     */
    long playStartTime = 0;
    /**
     * Ad metadata supplied by the loader; the report calls, duration, validity, id, title and
     * several labels all read from it.
     */
    DrawAdInfo adInfo;
    /**
     * 记录广告加载的时间
     */
    private long createTime = 0;
    /**
     * Milliseconds still left on the scene-1 countdown: set to adInfo.duration when play starts,
     * reduced by 1000 on every tick, and used as the new timer length when ks or gdt playback
     * resumes.
     */
    long remainingTime;
    /**
     * Starts as "tt"; the ks, adx and gdt constructors overwrite it, while both tt constructors
     * keep this default.
     */
    private String source = "tt";
    /**
     * Passed to UnionAdManager.preloadDrawAdWf whenever a tt, ks or gdt show callback fires.
     */
    UnionAdSlot adSlot;
    /**
     * Selects layout and countdown behaviour. It is read from adSlot in the TTDrawFeedAd
     * constructor, passed in by the ks and gdt constructors, and stays 0 for the express and adx
     * constructors.
     */
    int scene;

    /**
     * Calls adSlot.getScene(), so adSlot must be non-null here. Every constructor stamps
     * createTime, which getCacheTime and isValid measure from.
     */
    public DrawVideoAdImpl(TTDrawFeedAd ttFeedAd, DrawAdInfo adInfo, UnionAdSlot adSlot) {
        this.ttFeedAd = ttFeedAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
        this.scene = adSlot.getScene();
    }

    /**
     * Leaves scene at its default 0, which the express path never reads.
     */
    public DrawVideoAdImpl(TTNativeExpressAd ttExpressAd, DrawAdInfo adInfo, UnionAdSlot adSlot) {
        this.ttExpressAd = ttExpressAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * The ks constructor takes scene as an argument instead of reading it from the slot.
     */
    public DrawVideoAdImpl(KsDrawAd ksDrawAd, DrawAdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.source = "ks";
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.scene = scene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Scene stays 0 here; the adx path asks its own SDK object for id, title, duration and view
     * instead of using adInfo.
     */
    public DrawVideoAdImpl(LiquidDrawVideoAd adxDrawAd, DrawAdInfo adInfo, UnionAdSlot adSlot) {
        this.source = "adx";
        this.adxDrawAd = adxDrawAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Like the ks constructor, scene comes from the argument rather than from adSlot.
     */
    public DrawVideoAdImpl(NativeUnifiedADData gdtNativeAd, DrawAdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.source = "gdt";
        this.gdtNativeAd = gdtNativeAd;
        this.adInfo = adInfo;
        this.scene = scene;
        this.adSlot = adSlot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Only stored; every video callback looks this field up when it runs.
     */
    @Override
    public void setVideoListener(UnionDrawVideoAd.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener customItemClickListener) {
        this.customItemClickListener = customItemClickListener;
    }

    /**
     * Destroys only the gdt and tt feed SDK objects; release handles the adx and express objects
     * and clears listeners, views and the shared timer.
     */
    @Override
    public void destroy() {
        if (gdtNativeAd != null) {
            gdtNativeAd.destroy();
        }
        if (ttFeedAd != null) {
            ttFeedAd.destroy();
        }
    }

    @Override
    public DrawAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Seconds since construction, as a string, truncated by integer division: 125,900 ms elapsed
     * gives "125".
     */
    @Override
    public String getCacheTime() {
        return "" + ((System.currentTimeMillis() - createTime) / 1000);
    }

    /**
     * Falls back to "0" when no ad info was provided.
     */
    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.cpm : "0";
    }

    /**
     * For tt feed and gdt ads this returns the view cached by setInteractionListener, so it is
     * null before that call. The adx, express and ks paths ask their SDK on each call; the ks one
     * passes the activity UnionActivityUtils reports as current.
     */
    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getView();
        }
        if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            return drawView;
        }
        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }
        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }
        if ("gdt".equalsIgnoreCase(source) && gdtNativeAd != null) {
            return drawView;
        }
        return null;
    }

    /**
     * The adx path asks its SDK object and the others read adInfo.id; an empty string comes back
     * when no branch matches, for example when adInfo is null.
     */
    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getId();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        } else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        }
        return "";
    }

    /**
     * Returns -1 when no ad info is set, otherwise the stored proType.
     */
    @Override
    public int getProType() {
        if (adInfo == null) {
            return -1;
        } else {
            return adInfo.proType;
        }
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getTitle();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        } else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        } else {
            return "";
        }
    }

    /**
     * adInfo.duration is in milliseconds and is divided by 1000.0 to give seconds, so 15,500
     * becomes 15.5. The adx value is passed through from its SDK unchanged, and 0 comes back when
     * nothing matches.
     */
    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getDuration();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.duration / 1000.0;
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.duration / 1000.0;
        } else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.duration / 1000.0;
        } else {
            return 0;
        }
    }

    @Override
    public String getWfSort() {
        return adInfo != null ? adInfo.wfSort : "";
    }

    /**
     * Default lifetime is 20 * 60 * 1000 = 1,200,000 ms. A positive adInfo.validDuration replaces
     * it, so 300,000 keeps the ad valid for five minutes after construction; zero or a negative
     * value keeps the default.
     */
    @Override
    public boolean isValid() {
        long validTime = 20 * 60 * 1000;
        if (adInfo != null && adInfo.validDuration > 0) {
            validTime = adInfo.validDuration;
        }
        return (System.currentTimeMillis() - createTime) < validTime;
    }

    /**
     * For adx ads this starts the video. For tt feed ads outside scenes 1 to 3 it rewinds the
     * detail views to their start state and replays the detail animation. Express, ks and gdt ads,
     * and tt feed ads in scenes 1 to 3, do nothing here.
     */
    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            // Posting to a Handler on the main looper makes startVideo run on the UI thread
            // whatever thread called render.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });
        }
        if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            switch (scene) {
                // 场景 1、2、3 使用 TTDrawVideoAdViewHolder 布局，没有详情卡片动画
                case 1:
                case 2:
                case 3:
                    break;
                default: {
                    // Cancelling first stops the previous run from moving views while the lines
                    // below put them back to the start state.
                    if (detailAnimator != null) {
                        detailAnimator.cancel();
                        detailAnimator = null;
                    }
                    // Start state: action button hidden and unselected, card hidden and shifted
                    // 1000 px left off screen, detail row back at translation 0. Clearing
                    // animations drops any leftover view animations on the card and the row.
                    viewHolder.btn_video_ad_action.setVisibility(View.GONE);
                    viewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    viewHolder.rl_ad_detail_card.setTranslationX(-1000);
                    viewHolder.rl_ad_detail_card.clearAnimation();
                    viewHolder.ll_ad_detail.setTranslationX(0);
                    viewHolder.ll_ad_detail.clearAnimation();
                    viewHolder.btn_video_ad_action.setSelected(false);
                    // The animator comes from a resource and targets ll_ad_detail; when it ends,
                    // the listener below slides the card in.
                    detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                    detailAnimator.setTarget(viewHolder.ll_ad_detail);
                    detailAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // A Handler built without a looper binds to the current thread's
                            // looper, the one delivering this animator callback. The action button
                            // appears 3000 ms after the animation starts and is selected at 5000
                            // ms; the null checks skip both if release has cleared viewHolder
                            // meanwhile.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewHolder != null) {
                                        viewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewHolder != null) {
                                        viewHolder.btn_video_ad_action.setSelected(true);
                                    }
                                }
                            }, 5000);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The card becomes visible at -1000 px and slides to 0 over 300 ms,
                            // ending the sequence render started.
                            if (viewHolder != null) {
                                viewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                                viewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    detailAnimator.start();
                }
            }
        }
    }

    /**
     * Drops references and stops animation. The adx and express objects are destroyed, while the
     * tt feed and ks references are only set to null. Because countDownTimer is static, this also
     * stops a countdown another instance may have started.
     */
    @Override
    public void release() {
        if (adxDrawAd != null) {
            adxDrawAd.destroy();
            adxDrawAd = null;
        }
        if (ttFeedAd != null) {
            ttFeedAd = null;
        }
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }
        if (ksDrawAd != null) {
            ksDrawAd = null;
        }
        viewHolder = null;
        gdtViewHolder = null;
        drawView = null;
        if (detailAnimator != null) {
            detailAnimator.cancel();
            detailAnimator = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }

    /**
     * Only the gdt object gets a resume call; the other sources ignore it.
     */
    @Override
    public void resume() {
        if (gdtNativeAd != null) {
            gdtNativeAd.resume();
        }
    }

    @Override
    public void setAdInfo(DrawAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Only the first listener is kept: while interactionListener is non-null, any later call
     * returns at once, so the view is built only once. release clears the field, which lets a new
     * call build again.
     */
    @Override
    public void setInteractionListener(final UnionDrawVideoAd.InteractionListener listener) {
        if (interactionListener != null) {
            return;
        }
        // The field is set before the source branches, so every SDK listener wired up below finds
        // it.
        this.interactionListener = listener;
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            // Only render success is forwarded on the adx path. Its click and show callbacks are
            // empty, so this class forwards and reports no click or show events for adx ads.
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {

                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    listener.onRenderSuccess(view, width, height);
                }
            });
            // Rendering starts after the listener is attached, so the success callback has
            // somewhere to go.
            adxDrawAd.render();
            return;
        }
        if ("tt".equalsIgnoreCase(source)) {
            // Feed ads are laid out here and reported at once. Express ads are rendered by their
            // SDK and report through the express listener further down.
            if (ttFeedAd != null) {
                View adView = null;
                switch (scene) {
                    case 1:
                    case 2:
                    // Scenes 1 to 3 share the TTDrawVideoAdViewHolder layout. Scene 3 starts with
                    // the info container hidden until the slide-up in onAdShow, and scene 1 adds
                    // the reward text and the countdown label.
                    case 3: {
                        if (ttFeedAd != null) {
                            Context context = AdUnionTool.getAdTool().getContext();
                            ttFeedAd.setCanInterruptVideoPlay(true);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            // Inflated without a parent; the view reaches the caller through
                            // onRenderSuccess and getDrawView.
                            adView = inflater.inflate(R.layout.listitem_tt_ad_draw_video, null);
                            ttViewHolder = new TTDrawVideoAdViewHolder(adView);
                            if (scene == 3) {
                                ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                            } else {
                                ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                            }
                            ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                            // The SDK's video view is fetched here but only added to video_layout
                            // at the end of this block, after every listener is attached.
                            View videoView = ttFeedAd.getAdView();
                            ttFeedAd.setCanInterruptVideoPlay(true);
                            // The cover loads only when the SDK supplies an image with a URL;
                            // otherwise img_thumb keeps its layout default.
                            if (ttFeedAd.getVideoCoverImage() != null && ttFeedAd.getVideoCoverImage().getImageUrl() != null) {
                                Glide.with(context).load(ttFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                            }
                            ttViewHolder.ad_title.setText(ttFeedAd.getTitle());
                            // Interaction type 4 gets the download label and any other type the
                            // landing label. The same test decides below whether the title is an
                            // SDK click view or opens the confirm dialog.
                            ttViewHolder.ad_action.setText(ttFeedAd.getInteractionType() == 4 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                            // In scene 1 the countdown label shows only when adInfo has a positive
                            // duration, the same condition under which the timer starts. Scenes 2
                            // and 3 hide it and use the title as the description.
                            if (scene == 1) {
                                if (adInfo != null && adInfo.duration > 0) {
                                    ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                                } else {
                                    ttViewHolder.ad_video_time.setVisibility(View.GONE);
                                }
                                ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                            } else {
                                ttViewHolder.ad_video_time.setVisibility(View.GONE);
                                ttViewHolder.tv_ad_desc.setText(ttFeedAd.getTitle());
                            }
                            // Click views always include the container and the action area; the
                            // title joins them only when the interaction type is not 4. The
                            // creative-view list stays empty on this path.
                            List<View> clickViews = new ArrayList<>();
                            clickViews.add(ttViewHolder.layout_container_ad);
                            ArrayList<View> creativeViews = new ArrayList<>();
                            if (ttFeedAd.getInteractionType() != 4) {
                                clickViews.add(ttViewHolder.layoutTitle);
                            } else {
                                // For interaction type 4 the title is not handed to the SDK.
                                // Tapping it builds a confirm dialog whose download button clicks
                                // layoutAction, a registered click view, so the real click still
                                // goes through the SDK.
                                final TTDrawFeedAd titleClickAd = ttFeedAd;
                                ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BLogger.d("UAD_LOG", "ttViewHolder.layoutTitle click");
                                        // The dialog is built and onTitleClick fires on every
                                        // title tap, but the dialog is shown only while the
                                        // current activity exists and is neither destroyed nor
                                        // finishing.
                                        Dialog downloadDialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                            @Override
                                            public void onDownload() {
                                                ttViewHolder.layoutAction.performClick();
                                                if (customItemClickListener != null) {
                                                    customItemClickListener.onDownload();
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                if (customItemClickListener != null) {
                                                    customItemClickListener.onCancel();
                                                }
                                            }
                                        }, adInfo);
                                        if (customItemClickListener != null) {
                                            customItemClickListener.onTitleClick(titleClickAd.getInteractionType());
                                        }
                                        if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                            downloadDialog.show();
                                        }
                                    }
                                });
                            }
                            clickViews.add(ttViewHolder.layoutAction);
                            // Clicks are reported and forwarded only from onAdCreativeClick.
                            // onAdClicked is empty, so any click the SDK routes there is neither
                            // reported nor passed on.
                            ttFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {

                                }

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {
                                    AdEventReporter.reportClick(adInfo);
                                    if (interactionListener != null) {
                                        interactionListener.onAdClick(view, 0);
                                    }
                                }

                                // On show this forwards onAdShow with a null view, reports show
                                // and expose, and preloads the next draw ad for adSlot; in scene 3
                                // it then schedules the hidden info container to slide up.
                                @Override
                                public void onAdShow(TTNativeAd ad) {
                                    if (interactionListener != null) {
                                        interactionListener.onAdShow(null, 0);
                                    }
                                    AdEventReporter.reportShow(adInfo);
                                    AdEventReporter.reportExpose(adInfo);
                                    UnionAdManager.getInstance().preloadDrawAdWf(adSlot);
                                    // The container is read once and captured, so the delayed
                                    // runnables use it without reading ttViewHolder again.
                                    final RelativeLayout finalContainer = ttViewHolder != null ? ttViewHolder.adInfoContainer : null;
                                    try {
                                        // Timing: 3000 ms after show the animation is built, and
                                        // 500 ms later the container turns visible and slides from
                                        // one own height below to its place over 400 ms. It
                                        // therefore appears about 3.5 s after the ad shows.
                                        // Exceptions while scheduling are swallowed.
                                        if (finalContainer != null && scene == 3) {
                                            finalContainer.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (finalContainer != null) {
                                                        final TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                                                        slideUpAnimation.setDuration(400);
                                                        finalContainer.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                finalContainer.setVisibility(View.VISIBLE);
                                                                finalContainer.startAnimation(slideUpAnimation);
                                                            }
                                                        }, 500);
                                                    }
                                                }
                                            }, 3000);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                                @Override
                                public void onVideoLoad(TTFeedAd ttFeedAd) {
                                    if (videoListener != null) {
                                        videoListener.onVideoLoad();
                                    }
                                }

                                @Override
                                public void onVideoError(int errorCode, int extraCode) {
                                    if (videoListener != null) {
                                        videoListener.onVideoError(errorCode, extraCode);
                                    }
                                    // Video errors are reported under code 60009 with
                                    // "errorCode:extraCode" as the message, so codes -1 and 2 give
                                    // "-1:2".
                                    AdEventReporter.reportError(adInfo.adId, "tt", 60009, errorCode + ":" + extraCode);
                                }

                                @Override
                                public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                                    // The start timestamp lets the pause handler report how long
                                    // the video played.
                                    playStartTime = System.currentTimeMillis();
                                    if (videoListener != null) {
                                        videoListener.onVideoAdStartPlay();
                                    }
                                    // Scene-1 countdown: any existing timer, possibly started by
                                    // another instance, is cancelled, remainingTime is set to the
                                    // full duration, and a new timer ticks every 1000 ms. The
                                    // label shows millisUntilFinished / 1000 with integer
                                    // division, so 14,980 ms displays as "14s".
                                    if (scene == 1) {
                                        if (adInfo != null && adInfo.duration > 0) {
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                                countDownTimer = null;
                                            }
                                            remainingTime = (long) adInfo.duration;
                                            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    try {
                                                        // remainingTime drops by 1000 per tick apart from
                                                        // millisUntilFinished and is the value the ks and
                                                        // gdt resume handlers restart from. Exceptions from
                                                        // the label update are swallowed so the timer
                                                        // callback does not fail on them.
                                                        remainingTime = remainingTime - 1000;
                                                        if (millisUntilFinished < 0) {
                                                            ttViewHolder.ad_video_time.setText("0s");
                                                        } else {
                                                            ttViewHolder.ad_video_time.setText("" + millisUntilFinished / 1000 + "s");
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                    BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                                }

                                                @Override
                                                public void onFinish() {

                                                }
                                            };
                                            countDownTimer.start();
                                        }
                                    }
                                }

                                @Override
                                public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                                    // Reports the milliseconds played since the last start, then
                                    // zeroes playStartTime and cancels the countdown. On this tt
                                    // path the continue callback only forwards the event, so the
                                    // countdown is not restarted after a pause.
                                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                                    playStartTime = 0;
                                    if (videoListener != null) {
                                        videoListener.onVideoAdPaused();
                                    }
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                }

                                @Override
                                public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                                    if (videoListener != null) {
                                        videoListener.onVideoAdContinuePlay();
                                    }
                                }

                                @Override
                                public void onProgressUpdate(long current, long duration) {
                                    if (videoListener != null) {
                                        videoListener.onProgressUpdate(current, duration);
                                    }
                                }

                                @Override
                                public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                                    AdEventReporter.reportVideoComplete(adInfo);
                                    if (videoListener != null) {
                                        videoListener.onVideoAdComplete();
                                    }
                                }
                            });
                            // Only ads with interaction type 4 get a download listener. Each flag
                            // limits its report to once per listener, so repeated progress or
                            // finish callbacks give one start and one finish report. Finishing
                            // also hands adInfo.packageName to AdInstallTracker when adInfo is
                            // set; failure and pause are only logged or ignored.
                            if (ttFeedAd.getInteractionType() == 4) {
                                ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                                    private boolean hasReportedStart = false;
                                    private boolean hasReportedFinish = false;

                                    @Override
                                    public void onIdle() {

                                    }

                                    @Override
                                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                        if (!hasReportedStart) {
                                            Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                            AdEventReporter.reportDownloadStart(adInfo);
                                            hasReportedStart = true;
                                        }
                                    }

                                    @Override
                                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                    }

                                    @Override
                                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");

                                    }

                                    @Override
                                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                        if (!hasReportedFinish) {
                                            Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                            AdEventReporter.reportDownloadFinish(adInfo);
                                            if (adInfo != null) {
                                                String packageName = adInfo.packageName;
                                                Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + packageName);
                                                AdInstallTracker.trackInstall(packageName, adInfo);
                                            }
                                            hasReportedFinish = true;
                                        }
                                    }

                                    @Override
                                    public void onInstalled(String fileName, String appName) {

                                    }
                                });
                            }
                            // Clears the container before adding so repeated builds never stack
                            // video views. addView throws if videoView already has a parent.
                            ttViewHolder.video_layout.removeAllViews();
                            ttViewHolder.video_layout.addView(videoView);
                        }
                    }
                    break;
                    // Any other scene uses the DrawVideoAdViewHolder layout with icons, title,
                    // description and the detail card that render and iv_close animate.
                    default: {
                        if (ttFeedAd != null) {
                            Context context = AdUnionTool.getAdTool().getContext();
                            ttFeedAd.setCanInterruptVideoPlay(true);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            adView = inflater.inflate(R.layout.listitem_ad_draw_video, null);
                            viewHolder = new DrawVideoAdViewHolder(adView);
                            viewHolder.video_layout.setVisibility(View.VISIBLE);
                            View videoView = ttFeedAd.getAdView();
                            ttFeedAd.setCanInterruptVideoPlay(true);
                            // When the SDK gives an icon URL it is loaded into both the header
                            // icon and the app icon; otherwise both show the SDK's ad logo bitmap.
                            if (ttFeedAd.getIcon() != null && ttFeedAd.getIcon().getImageUrl() != null) {
                                Glide.with(context).load(ttFeedAd.getIcon().getImageUrl()).into(viewHolder.iv_head_icon);
                                Glide.with(context).load(ttFeedAd.getIcon().getImageUrl()).into(viewHolder.iv_app_icon);
                            } else {
                                viewHolder.iv_head_icon.setImageBitmap(ttFeedAd.getAdLogo());
                                viewHolder.iv_app_icon.setImageBitmap(ttFeedAd.getAdLogo());
                            }
                            if (ttFeedAd.getVideoCoverImage() != null && ttFeedAd.getVideoCoverImage().getImageUrl() != null) {
                                Glide.with(context).load(ttFeedAd.getVideoCoverImage().getImageUrl()).into(viewHolder.img_thumb);
                            }
                            viewHolder.user_nick_name.setText(ttFeedAd.getTitle());
                            viewHolder.tv_app_name.setText(ttFeedAd.getTitle());
                            viewHolder.tv_desc.setText(ttFeedAd.getDescription());
                            viewHolder.tv_app_desc.setText(ttFeedAd.getDescription());
                            // A logo badge is appended to the description. The string " ad" gets
                            // an ImageSpan over indices 1 to 3, so "ad" is drawn as the drawable
                            // sized 28 by 16 dp and the leading space separates it from the text.
                            // setBounds is needed because ImageSpan draws the drawable at its
                            // bounds.
                            Drawable drawableRight = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                            drawableRight.setBounds(0, 0, dpToPx(context, 28f), dpToPx(context, 16f));
                            ImageSpan span = new ImageSpan(drawableRight);
                            SpannableString spannableString = new SpannableString(" ad");
                            spannableString.setSpan(span, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            viewHolder.tv_desc.append(spannableString);
                            // Same clearing as in scenes 1 to 3, so the video view is the
                            // container's only child.
                            viewHolder.video_layout.removeAllViews();
                            viewHolder.video_layout.addView(videoView);
                            // getVideoDuration is in seconds while the bar's max is in
                            // milliseconds: 15.5 s gives 15,500, and the cast drops any fraction
                            // of a millisecond.
                            int duration = (int) (ttFeedAd.getVideoDuration() * 1000);
                            viewHolder.pb_ad.setMax(duration);
                            // Closing slides the card back to -1000 over 300 ms and, once it is
                            // there, returns the detail row to translation 0, undoing what
                            // render's animation did.
                            viewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            // A ViewPropertyAnimator keeps its listener for later
                                            // animations of the same view, such as the slide-in to
                                            // 0 started from render. This check therefore moves
                                            // the detail row only when the card really ended off
                                            // screen; a cancelled close also fails it.
                                            if (viewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                                viewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    }).start();
                                }
                            });
                            viewHolder.tv_video_ad_action.setSelected(true);
                            // When the SDK button text equals the view_detail string, " >" is
                            // appended to both action labels; other texts are shown unchanged.
                            if (context.getResources().getString(R.string.view_detail).equals(ttFeedAd.getButtonText())) {
                                viewHolder.btn_video_ad_action.setText(ttFeedAd.getButtonText() + " >");
                                viewHolder.tv_video_ad_action.setText(ttFeedAd.getButtonText() + " >");
                            } else {
                                viewHolder.btn_video_ad_action.setText(ttFeedAd.getButtonText());
                                viewHolder.tv_video_ad_action.setText(ttFeedAd.getButtonText());
                            }
                            // Here the container and both action labels are click views; there is
                            // no title handling or confirm dialog as in scenes 1 to 3.
                            List<View> clickViews = new ArrayList<>();
                            clickViews.add(viewHolder.layout_container_ad);
                            ArrayList<View> creativeViews = new ArrayList<>();
                            clickViews.add(viewHolder.btn_video_ad_action);
                            clickViews.add(viewHolder.tv_video_ad_action);
                            // Same click and show reporting as in scenes 1 to 3, without the
                            // scene-3 slide-up.
                            ttFeedAd.registerViewForInteraction(viewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {

                                }

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {
                                    AdEventReporter.reportClick(adInfo);
                                    if (interactionListener != null) {
                                        interactionListener.onAdClick(view, 0);
                                    }
                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {
                                    if (interactionListener != null) {
                                        interactionListener.onAdShow(null, 0);
                                    }
                                    AdEventReporter.reportShow(adInfo);
                                    AdEventReporter.reportExpose(adInfo);
                                    UnionAdManager.getInstance().preloadDrawAdWf(adSlot);
                                }
                            });
                            // Same forwarding and reporting as the scene 1 to 3 video listener,
                            // but this scene starts and cancels no countdown.
                            ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                                @Override
                                public void onVideoLoad(TTFeedAd ttFeedAd) {
                                    if (videoListener != null) {
                                        videoListener.onVideoLoad();
                                    }
                                }

                                @Override
                                public void onVideoError(int errorCode, int extraCode) {
                                    if (videoListener != null) {
                                        videoListener.onVideoError(errorCode, extraCode);
                                    }
                                    AdEventReporter.reportError(adInfo.adId, "tt", 60009, errorCode + ":" + extraCode);
                                }

                                @Override
                                public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                                    playStartTime = System.currentTimeMillis();
                                    if (videoListener != null) {
                                        videoListener.onVideoAdStartPlay();
                                    }
                                }

                                @Override
                                public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                                    playStartTime = 0;
                                    if (videoListener != null) {
                                        videoListener.onVideoAdPaused();
                                    }
                                }

                                @Override
                                public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                                    if (videoListener != null) {
                                        videoListener.onVideoAdContinuePlay();
                                    }
                                }

                                @Override
                                public void onProgressUpdate(long current, long duration) {
                                    if (videoListener != null) {
                                        videoListener.onProgressUpdate(current, duration);
                                    }
                                }

                                @Override
                                public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                                    AdEventReporter.reportVideoComplete(adInfo);
                                    if (videoListener != null) {
                                        videoListener.onVideoAdComplete();
                                    }
                                }
                            });
                            // Same once-only download reporting and install tracking as in scenes
                            // 1 to 3.
                            if (ttFeedAd.getInteractionType() == 4) {
                                ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                                    private boolean hasReportedStart = false;
                                    private boolean hasReportedFinish = false;

                                    @Override
                                    public void onIdle() {

                                    }

                                    @Override
                                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                        if (!hasReportedStart) {
                                            Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                            AdEventReporter.reportDownloadStart(adInfo);
                                            hasReportedStart = true;
                                        }
                                    }

                                    @Override
                                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                    }

                                    @Override
                                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");

                                    }

                                    @Override
                                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                        if (!hasReportedFinish) {
                                            Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                            AdEventReporter.reportDownloadFinish(adInfo);
                                            if (adInfo != null) {
                                                String packageName = adInfo.packageName;
                                                Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + packageName);
                                                AdInstallTracker.trackInstall(packageName, adInfo);
                                            }
                                            hasReportedFinish = true;
                                        }
                                    }

                                    @Override
                                    public void onInstalled(String fileName, String appName) {

                                    }
                                });
                            }
                        }
                    }
                    break;
                }
                // Both scene branches store their inflated view here. Width and height are
                // reported as 0 because the view has not been measured yet.
                this.drawView = adView;
                listener.onRenderSuccess(drawView, 0f, 0f);
            } else if (ttExpressAd != null) {
                // Express ads are laid out by the SDK. This branch only wires listeners and calls
                // render, and the caller learns of success or failure later through
                // onRenderSuccess or onRenderFail.
                ttExpressAd.setCanInterruptVideoPlay(true);
                // Unlike the feed path, the caller is told before the click or show report, and
                // the SDK's own view and type are passed through.
                ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (interactionListener != null) {
                            interactionListener.onAdClick(view, type);
                        }
                        AdEventReporter.reportClick(adInfo);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(view, type);
                        }
                        AdEventReporter.reportShow(adInfo);
                        AdEventReporter.reportExpose(adInfo);
                        UnionAdManager.getInstance().preloadDrawAdWf(adSlot);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        if (interactionListener != null) {
                            interactionListener.onRenderFail(view, msg, code);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (interactionListener != null) {
                            interactionListener.onRenderSuccess(view, width, height);
                        }
                    }
                });
                //设置视频播放监听
                ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoLoad() {
                        if (videoListener != null) {
                            videoListener.onVideoLoad();
                        }
                    }

                    // Reported with the same 60009 code and "errorCode:extraCode" message as the
                    // feed path.
                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                        if (videoListener != null) {
                            videoListener.onVideoError(errorCode, extraCode);
                        }
                        AdEventReporter.reportError(adInfo.adId, "tt", 60009, errorCode + ":" + extraCode);
                    }

                    @Override
                    public void onVideoAdStartPlay() {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdStartPlay();
                        }
                    }

                    @Override
                    public void onVideoAdPaused() {
                        AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                        playStartTime = 0;
                        if (videoListener != null) {
                            videoListener.onVideoAdPaused();
                        }
                    }

                    @Override
                    public void onVideoAdContinuePlay() {
                        if (videoListener != null) {
                            videoListener.onVideoAdContinuePlay();
                        }
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                        if (videoListener != null) {
                            videoListener.onProgressUpdate(current, duration);
                        }
                    }

                    @Override
                    public void onVideoAdComplete() {
                        AdEventReporter.reportVideoComplete(adInfo);
                        if (videoListener != null) {
                            videoListener.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onClickRetry() {

                    }
                });
                // As on the feed path, only interaction type 4 gets a download listener, with the
                // same once-only start and finish reports.
                if (ttExpressAd.getInteractionType() == 4) {
                    ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                        private boolean hasReportedStart = false;
                        private boolean hasReportedFinish = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasReportedStart) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载开始");
                                AdEventReporter.reportDownloadStart(adInfo);
                                hasReportedStart = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载出错");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            if (!hasReportedFinish) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载完成");
                                AdEventReporter.reportDownloadFinish(adInfo);
                                if (adInfo != null) {
                                    String packageName = adInfo.packageName;
                                    Log.d("UAD_LOG", "准备安装头条Draw视频流广告(模版) " + packageName);
                                    AdInstallTracker.trackInstall(packageName, adInfo);
                                }
                                hasReportedFinish = true;
                            }
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
                // render is called last so every listener is in place before the SDK can call
                // back.
                ttExpressAd.render();
            }
            // The tt path always returns here, even when neither tt object is set; in that case
            // the listener is never called.
            return;
        }
        if ("gdt".equalsIgnoreCase(source)) {
            // The gdt view is built and reported at once. If gdtNativeAd is null nothing happens,
            // and control falls through to the ks check, which does not match.
            if (gdtNativeAd != null) {
                drawView = createGdtView(gdtNativeAd);
                listener.onRenderSuccess(drawView, 0f, 0f);
                return;
            }
        }
        if ("ks".equalsIgnoreCase(source)) {
            if (ksDrawAd != null) {
                // Success is reported right away with a view from the SDK for the current
                // activity, width from UIUtils.getScreenWidthDp and height from UIUtils.getHeight.
                // The SDK listener is attached only after that.
                if (listener != null) {
                    listener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity()), UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity()));
                }
                ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (interactionListener != null) {
                            interactionListener.onAdClick(null, 0);
                        }
                        AdEventReporter.reportClick(adInfo);
                    }

                    @Override
                    public void onAdShow() {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(null, 0);
                        }
                        AdEventReporter.reportShow(adInfo);
                        AdEventReporter.reportExpose(adInfo);
                        UnionAdManager.getInstance().preloadDrawAdWf(adSlot);
                    }

                    // Same scene-1 countdown as the tt path, writing to ksViewHolder's
                    // ad_video_time label.
                    @Override
                    public void onVideoPlayStart() {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdStartPlay();
                        }
                        BLogger.d("UAD_LOG", "onVideoPlayStart");
                        if (scene == 1) {
                            if (adInfo != null && adInfo.duration > 0) {
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                remainingTime = (long) adInfo.duration;
                                countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            remainingTime = remainingTime - 1000;
                                            if (millisUntilFinished < 0) {
                                                ksViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ksViewHolder.ad_video_time.setText("" + millisUntilFinished / 1000 + "s");
                                            }
                                        } catch (Exception e) {

                                        }
                                        BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                countDownTimer.start();
                            }
                        }
                    }

                    @Override
                    public void onVideoPlayPause() {
                        BLogger.d("UAD_LOG", "onVideoPlayPause");
                        AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                        playStartTime = 0;
                        if (videoListener != null) {
                            videoListener.onVideoAdPaused();
                        }
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        AdEventReporter.reportVideoComplete(adInfo);
                        if (videoListener != null) {
                            videoListener.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onVideoPlayError() {
                        if (videoListener != null) {
                            // This callback carries no error details, so fixed codes 403 and 403
                            // are forwarded and reported as "403:403" under 60009.
                            videoListener.onVideoError(403, 403);
                        }
                        AdEventReporter.reportError(adInfo.adId, "ks", 60009, "403:403");
                    }

                    @Override
                    public void onVideoPlayResume() {
                        BLogger.d("UAD_LOG", "onVideoPlayResume");
                        if (videoListener != null) {
                            videoListener.onVideoAdContinuePlay();
                        }
                        // On resume in scene 1 a fresh timer restarts from remainingTime: with a
                        // 15,000 ms duration paused after six ticks, remainingTime is 9,000 and
                        // the label counts down from 9s. Nothing restarts once remainingTime has
                        // reached 0.
                        if (scene == 1) {
                            if (adInfo != null && remainingTime > 0) {
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            remainingTime = remainingTime - 1000;
                                            if (millisUntilFinished < 0) {
                                                ksViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ksViewHolder.ad_video_time.setText("" + millisUntilFinished / 1000 + "s");
                                            }
                                        } catch (Exception e) {

                                        }
                                        BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                countDownTimer.start();
                            }
                        }
                    }
                });
            }
            return;
        }
    }

    /**
     * Unlike getSource, which returns the tag chosen by the constructor, this returns
     * adInfo.source, or null when there is no ad info.
     */
    @Override
    public String source() {
        return adInfo != null ? adInfo.source : null;
    }

    /**
     * Builds the gdt layout, sets it up by scene, binds the container with its click and creative
     * views, attaches a media view for pattern type 2, and installs a listener for exposure,
     * clicks, errors and app-status labels. Exceptions in the layout and binding steps are logged
     * and swallowed, so a view still comes back; null is returned only for a null ad.
     */
    private View createGdtView(NativeUnifiedADData gdtAD) {
        if (gdtAD == null) {
            return null;
        }
        Context context = AdUnionTool.getAdTool().getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = inflater.inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(adView);
        try {
            // Scene 3 hides the info container for the later slide-up. Scene 1 shows it with the
            // reward text and countdown label, and every other scene shows the title as the
            // description. Scene 0 hides the container again below in favour of the detail card.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (adInfo != null && adInfo.duration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(gdtAD.getTitle());
            }
            List<View> clickViews = new ArrayList<>();
            List<View> creativeViews = new ArrayList<>();
            // Scene 0 fills the detail card. The app name comes from getAppMiitInfo when that
            // gives a non-empty name, else from adInfo.appName. The icon is a creative view and
            // the action label a click view, and the close button only hides the card.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                String appName = "";
                if (gdtAD.getAppMiitInfo() != null) {
                    appName = gdtAD.getAppMiitInfo().getAppName();
                }
                if (TextUtils.isEmpty(appName) && adInfo != null) {
                    appName = adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(gdtAD.getTitle());
                gdtViewHolder.tv_video_ad_action.setText(gdtAD.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                creativeViews.add(gdtViewHolder.iv_app_icon);
                clickViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(gdtAD.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });
            } else {
                // Other scenes use the title row and action area, as in the tt scenes 1 to 3.
                gdtViewHolder.ad_title.setText(gdtAD.getTitle());
                gdtViewHolder.ad_action.setText(gdtAD.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // Copies the icon URL into adInfo, the object the confirm dialog below receives.
                adInfo.iconUrl = gdtAD.getIconUrl();
                // For non-app ads the title is a creative view. For app ads tapping it opens the
                // confirm dialog, whose download button clicks layoutAction, and onTitleClick
                // receives the pattern type rather than an interaction type.
                if (!gdtAD.isAppAd()) {
                    creativeViews.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog downloadDialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onDownload() {
                                    gdtViewHolder.layoutAction.performClick();
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }
                                }
                            }, adInfo);
                            if (customItemClickListener != null) {
                                customItemClickListener.onTitleClick(gdtAD.getAdPatternType());
                            }
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                downloadDialog.show();
                            }
                        }
                    });
                }
                clickViews.add(gdtViewHolder.layoutAction);
            }
            // Binding runs after both lists are complete; the third argument is passed as null.
            gdtAD.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViews, creativeViews);
        } catch (Exception e) {
            Log.d("uad", "gdtAdViewHolder.exception=" + e.getMessage());
        }
        // Only pattern type 2 gets a media view, set with autoplay policy 1, sound on in the feed,
        // muted on the detail page and no progress bar. Other pattern types get no video listener,
        // so they produce no video events and no countdown.
        if (gdtAD.getAdPatternType() == 2) {
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);
            VideoOption videoOption = builder.build();
            gdtAD.bindMediaView(gdtViewHolder.video_layout, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                // Same scene-1 countdown as the other paths, writing to gdtViewHolder's
                // ad_video_time label.
                @Override
                public void onVideoStart() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    if (scene == 1) {
                        if (adInfo != null && adInfo.duration > 0) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            remainingTime = (long) adInfo.duration;
                            BLogger.d("UAD_LOG", "onVideoStart");
                            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        remainingTime = remainingTime - 1000;
                                        if (millisUntilFinished < 0) {
                                            gdtViewHolder.ad_video_time.setText("0s");
                                        } else {
                                            gdtViewHolder.ad_video_time.setText("" + millisUntilFinished / 1000 + "s");
                                        }
                                    } catch (Exception e) {

                                    }
                                    BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                }

                                @Override
                                public void onFinish() {

                                }
                            };
                            countDownTimer.start();
                        }
                    }
                }

                // Reports play time, zeroes playStartTime and cancels the countdown, leaving
                // remainingTime for onVideoResume to restart from.
                @Override
                public void onVideoPause() {
                    AdEventReporter.reportVideoPause(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                // Resume has no scene check, but remainingTime only becomes positive through the
                // scene-1 start path, so other scenes never start a timer here.
                @Override
                public void onVideoResume() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (remainingTime > 0) {
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText("" + millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    AdEventReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                    // Completion sets the label to "0s" because the timer's onFinish does nothing,
                    // and the label would otherwise keep the last tick's value.
                    if (gdtViewHolder != null && gdtViewHolder.ad_video_time != null) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                // The SDK error code is passed as both codes to the caller, and the report message
                // joins code and message with a colon.
                @Override
                public void onVideoError(AdError adError) {
                    if (videoListener != null) {
                        videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                    }
                    AdEventReporter.reportError(adInfo.adId, "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoStop() {

                }
            });
        }
        // The listener is attached after binding. Exposure mirrors the tt onAdShow handler,
        // including the scene-3 slide-up timing of 3000 plus 500 ms.
        gdtAD.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportExpose(adInfo);
                UnionAdManager.getInstance().preloadDrawAdWf(adSlot);
                final RelativeLayout finalContainer = gdtViewHolder != null ? gdtViewHolder.adInfoContainer : null;
                try {
                    if (finalContainer != null && scene == 3) {
                        finalContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finalContainer != null) {
                                    final TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                                    slideUpAnimation.setDuration(400);
                                    finalContainer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalContainer.setVisibility(View.VISIBLE);
                                            finalContainer.startAnimation(slideUpAnimation);
                                        }
                                    }, 500);
                                }
                            }
                        }, 3000);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdEventReporter.reportClick(adInfo);
            }

            // SDK errors reach the caller as render failures with a null view; nothing goes to
            // AdEventReporter here.
            @Override
            public void onADError(AdError error) {
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            // Keeps the action labels in step with the app's download state. For non-app ads only
            // ad_action is reset to the landing label. Exceptions are swallowed.
            @Override
            public void onADStatusChanged() {
                try {
                    if (!gdtAD.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    // Status mapping: 0 and 32 show the download label, 1 the open label, 4 the
                    // progress percent (getProgress 42 shows 42%), 8 the install text, 16 the
                    // retry text, and any other value the landing label. Both labels are updated
                    // each time.
                    switch (gdtAD.getAppStatus()) {
                        case 0:
                        case 32:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        case 1:
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        case 4:
                            gdtViewHolder.ad_action.setText("下载" + gdtAD.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + gdtAD.getProgress() + "%");
                            break;
                        case 8:
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        case 16:
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
        return adView;
    }

    /**
     * Converts dp to pixels by screen density, adding 0.5 before the cast so the result rounds to
     * the nearest pixel: 28 dp at density 2.625 is 73.5, plus 0.5 gives 74.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
