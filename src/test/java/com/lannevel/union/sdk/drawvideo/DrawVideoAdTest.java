/*
 * Covers each thing DrawVideoAdImpl offers its caller, one ad source or behaviour per test. The
 * tests cover layouts, and callback forwarding for tt, tt express, ks, gdt and adx ads. They also
 * cover event reports, preloading, the countdown, the download dialog, ad info and lifecycle. Each
 * test builds the SDK ad object, wraps it, attaches the recorder through listen and then fires the
 * callbacks the wrapper installed on that object. Results are read from the recorder, the views
 * and the report queue.
 */
package com.lannevel.union.sdk.drawvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.manager.UnionAdManager;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each thing the library does for its caller.
 */
public class DrawVideoAdTest extends DrawVideoAdTestBase {

    /** tt self-rendered ad, compact layout. */
    @Test
    public void ttCompactLayout() {
        TTDrawFeedAd tt = ttAd(0);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(tt, info(15000), slot(1)));
        View view = ad.getDrawView();
        // The render event is already recorded once listen returns, with the draw view itself and
        // size 0.0x0.0.
        assertSame(view, recorder.rendered);
        assertEquals(asList("render 0.0x0.0"), recorder.events);
        assertEquals("Title", text(view, R.id.ad_title));
        // Interaction type 0 gives the landing label and scene 1 the reward text, with the
        // countdown visible.
        assertEquals(activity.getString(R.string.feed_ad_action_landing), text(view, R.id.ad_action));
        assertEquals(activity.getString(R.string.ad_draw_reward_desc), text(view, R.id.tv_ad_desc));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_video_time).getVisibility());
        // The tt SDK's view becomes the first child of video_layout.
        assertSame(tt.getAdView(), ((ViewGroup) view.findViewById(R.id.video_layout)).getChildAt(0));
    }

    /** tt self-rendered ad, detail-card layout and its intro. */
    @Test
    public void ttDetailCard() {
        // Scene 0 takes the detail card; the 15.5 s duration and the view-detail button text feed
        // its progress bar and button.
        TTDrawFeedAd tt = new TTDrawFeedAd(activity, "Title", "Desc", activity.getString(R.string.view_detail), 0, 15.5);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(tt, info(15500), slot(0)));
        View view = ad.getDrawView();
        TextView desc = view.findViewById(R.id.tv_desc);
        assertEquals("Desc ad", desc.getText().toString());
        assertEquals(1, ((Spanned) desc.getText()).getSpans(0, desc.length(), ImageSpan.class).length);
        // The progress max is the info duration in milliseconds, 15500.
        assertEquals(15500, ((ProgressBar) view.findViewById(R.id.pb_ad)).getMax());
        assertEquals(tt.getButtonText() + " >", text(view, R.id.btn_video_ad_action));

        ad.render();
        View button = view.findViewById(R.id.btn_video_ad_action);
        View card = view.findViewById(R.id.rl_ad_detail_card);
        View detail = view.findViewById(R.id.ll_ad_detail);
        // One second after render the card has slid in to translationX 0 and the detail row out to
        // -1000.
        idle(1000);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(0f, card.getTranslationX(), 0f);
        assertEquals(-1000f, detail.getTranslationX(), 0f);
        idle(1999);
        assertEquals(View.GONE, button.getVisibility());
        idle(1);
        // The button appears at 3000 ms: still gone at 2999, visible one millisecond later.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.isSelected());
        idle(2000);
        // It becomes selected at 5000 ms, two seconds after it appeared.
        assertTrue(button.isSelected());

        view.findViewById(R.id.iv_close).performClick();
        idle(1000);
        // Closing reverses the slide within a second: the card goes back to -1000 and the detail
        // row to 0.
        assertEquals(-1000f, card.getTranslationX(), 0f);
        assertEquals(0f, detail.getTranslationX(), 0f);

        // Released while the intro runs: its pending steps must not crash.
        ad.render();
        ad.release();
        idle(5000);
    }

    /** tt express ad. */
    @Test
    public void ttExpressAd() {
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 0);
        listen(new DrawVideoAdImpl(express, info(15000), slot(1)));
        // Express ads get a video listener wired in addition to the interaction one.
        assertNotNull(express.expressVideoAdListener);
        express.expressAdInteractionListener.onRenderFail(null, "bad", 7);
        express.expressAdInteractionListener.onAdClicked(null, 1);
        express.expressAdInteractionListener.onAdShow(null, 1);
        assertSame(express.getExpressAdView(), recorder.rendered);
        // Render failure, click and show are forwarded in the order fired, with the failure's
        // message and code.
        assertEquals(asList("render 0.0x0.0", "fail bad 7", "click", "show"), recorder.events);
    }

    /** ks ad. */
    @Test
    public void ksAd() {
        KsDrawAd ks = new KsDrawAd();
        listen(new DrawVideoAdImpl(ks, info(15000), 0, slot(0)));
        ks.adInteractionListener.onAdClicked();
        ks.adInteractionListener.onAdShow();
        // The ks view is built on the current activity. Its render size, 320.0x470.0, matches the
        // default Robolectric screen in dp.
        assertSame(activity, recorder.rendered.getContext());
        assertEquals(asList("render 320.0x470.0", "click", "show"), recorder.events);
    }

    /** gdt ad, scene 1 with a video. */
    @Test
    public void gdtAd() {
        NativeUnifiedADData gdt = new NativeUnifiedADData("Title", null, false, 2, null);
        View view = listen(new DrawVideoAdImpl(gdt, info(15000), 1, slot(1))).getDrawView();
        assertSame(view, recorder.rendered);
        assertEquals(activity.getString(R.string.ad_draw_reward_desc), text(view, R.id.tv_ad_desc));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_video_time).getVisibility());
        // A video gdt ad puts exactly one child into video_layout and registers a media listener
        // for playback.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.video_layout)).getChildCount());
        assertNotNull(gdt.mediaListener);

        gdt.nativeAdEventListener.onADExposed();
        // The click comes from the action view's own click listener, not from an SDK callback.
        // onADError maps to a render failure with its message and code.
        view.findViewById(R.id.layoutAction).performClick();
        gdt.nativeAdEventListener.onADError(new AdError(5, "gone"));
        assertEquals(asList("render 0.0x0.0", "show", "click", "fail gone 5"), recorder.events);
    }

    /** gdt app ad status labels. */
    @Test
    public void gdtAppStatusLabels() {
        NativeUnifiedADData app = new NativeUnifiedADData("Title", null, true, 2, null);
        View view = listen(new DrawVideoAdImpl(app, info(15000), 1, slot(1))).getDrawView();
        String download = activity.getString(R.string.feed_ad_action_download);
        String landing = activity.getString(R.string.feed_ad_action_landing);
        // Each pair is an appStatus and the label expected on both action views; 0 and 32 both
        // give download, and 2 gives landing.
        Object[][] cases = {{0, download}, {32, download}, {1, activity.getString(R.string.draw_ad_action_open)},
                {4, "下载42%"}, {8, "安装"}, {16, "下载失败，重新下载"}, {2, landing}};
        // Progress 42 is the value the downloading status, 4, puts into its label.
        app.progress = 42;
        for (Object[] c : cases) {
            app.appStatus = (Integer) c[0];
            app.nativeAdEventListener.onADStatusChanged();
            assertEquals(c[1], text(view, R.id.ad_action));
            assertEquals(c[1], text(view, R.id.tv_video_ad_action));
        }

        NativeUnifiedADData web = new NativeUnifiedADData("Title", null, false, 2, null);
        View webView = listen(new DrawVideoAdImpl(web, info(15000), 1, slot(1))).getDrawView();
        ((TextView) webView.findViewById(R.id.ad_action)).setText("");
        web.appStatus = 1;
        web.nativeAdEventListener.onADStatusChanged();
        // For a non-app ad the status is ignored and the action text is reset to the landing
        // label.
        assertEquals(landing, text(webView, R.id.ad_action));
    }

    /** adx ad. */
    @Test
    public void adxAd() {
        LiquidDrawVideoAd adx = new LiquidDrawVideoAd(activity, "adx-1", "Adx title", 30);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(adx, info(15000), slot(1)));
        adx.interactionListener.onAdClicked(null, 0);
        adx.interactionListener.onAdShow(null, 0);
        adx.interactionListener.onRenderFail(null, "x", 1);
        // None of the adx ad's own callbacks reach the caller; only the render event is recorded.
        assertEquals(asList("render 0.0x0.0"), recorder.events);
        assertSame(adx.getView(), recorder.rendered);
        assertSame(adx.getView(), ad.getDrawView());
        assertEquals("adx-1", ad.getId());
        assertEquals("Adx title", ad.getTitle());
        // Id, title and duration come from the adx ad, not from the info, whose id is id-1 and
        // whose duration is 15000.
        assertEquals(30.0, ad.getVideoDuration(), 0);

        ad.render();
        assertFalse(adx.playing);
        shadowOf(Looper.getMainLooper()).idle();
        // render() posts the start of playback, so the ad only plays after the main looper runs.
        assertTrue(adx.playing);
    }

    /** Event reports reach the report server. */
    @Test
    public void eventReports() throws Exception {
        TTDrawFeedAd tt = ttAd(0);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(tt, info(15000), slot(2)));
        tt.adInteractionListener.onAdShow(tt);
        ad.getDrawView().findViewById(R.id.layoutAction).performClick();
        tt.videoAdListener.onVideoAdStartPlay(tt);
        idle(4000);
        tt.videoAdListener.onVideoAdPaused(tt);
        tt.videoAdListener.onVideoAdComplete(tt);
        tt.videoAdListener.onVideoError(3, 4);
        // onAdShow sends show and then expose. The query holds the event followed by the info
        // fields in a fixed order.
        assertEquals("event=show&adId=ad-1&id=id-1&source=tt&cpm=9.5&wfSort=2", report());
        assertTrue(report().startsWith("event=expose&adId=ad-1&"));
        assertTrue(report().startsWith("event=click&adId=ad-1&"));
        // The pause after 4000 ms of play reports playedMs=4000; the start itself sent no report.
        assertEquals("event=video_pause&adId=ad-1&id=id-1&source=tt&cpm=9.5&wfSort=2&playedMs=4000", report());
        assertTrue(report().startsWith("event=video_complete&adId=ad-1&"));
        // A video error is reported with code 60009 and the message errorCode:extraCode, here 3:4,
        // without the id, cpm or wfSort fields.
        assertEquals("event=error&adId=ad-1&source=tt&code=60009&message=3:4", report());
    }

    /** Every show preloads the waterfall of the ad's slot. */
    @Test
    public void showPreloadsWaterfall() {
        UnionAdSlot slot = slot(2);
        TTDrawFeedAd tt = ttAd(0);
        listen(new DrawVideoAdImpl(tt, info(15000), slot));
        List<UnionAdSlot> preloaded = UnionAdManager.getInstance().preloadedSlots;
        int before = preloaded.size();
        tt.adInteractionListener.onAdShow(tt);
        tt.adInteractionListener.onAdShow(tt);
        // Each show preloads again, so two shows append the same slot twice.
        assertEquals(asList(slot, slot), preloaded.subList(before, preloaded.size()));
    }

    /** The scene-1 countdown shows whole seconds left and stops on pause. */
    @Test
    public void sceneOneCountdown() {
        TTDrawFeedAd tt = ttAd(0);
        View view = listen(new DrawVideoAdImpl(tt, info(15000), slot(1))).getDrawView();
        tt.videoAdListener.onVideoAdStartPlay(tt);
        idle(3000);
        // Whole seconds left: 15000 minus 3000 ms reads 12s.
        assertEquals("12s", text(view, R.id.ad_video_time));
        tt.videoAdListener.onVideoAdPaused(tt);
        idle(3000);
        // While paused the label does not move.
        assertEquals("12s", text(view, R.id.ad_video_time));
    }

    /** The download confirm dialog of a tt app ad. */
    @Test
    public void downloadConfirmDialog() throws Exception {
        TTDrawFeedAd tt = ttAd(4);
        View view = listen(new DrawVideoAdImpl(tt, info(15000), slot(1))).getDrawView();
        view.findViewById(R.id.layoutTitle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A type-4 title click shows the dialog at once, titled with the app name.
        assertTrue(dialog.isShowing());
        assertEquals("Game", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Confirming dismisses the dialog, yields both click and download, and sends a click
        // report.
        assertEquals(asList("render 0.0x0.0", "title 4", "click", "download"), recorder.events);
        assertTrue(report().startsWith("event=click&"));

        view.findViewById(R.id.layoutTitle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling a second dialog yields title and cancel, appended after the first four
        // events.
        assertEquals(asList("title 4", "cancel"), recorder.events.subList(4, 6));
    }

    /** Video callbacks of tt, tt express, ks and gdt reach the caller. */
    @Test
    public void videoCallbacks() {
        TTDrawFeedAd tt = ttAd(0);
        listen(new DrawVideoAdImpl(tt, info(0), slot(2)));
        TTFeedAd.VideoAdListener ttVideo = tt.videoAdListener;
        ttVideo.onVideoLoad(tt);
        ttVideo.onVideoAdStartPlay(tt);
        ttVideo.onVideoAdPaused(tt);
        ttVideo.onVideoAdContinuePlay(tt);
        ttVideo.onProgressUpdate(1, 2);
        ttVideo.onVideoAdComplete(tt);
        ttVideo.onVideoError(3, 4);
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 0);
        listen(new DrawVideoAdImpl(express, info(0), slot(0)));
        TTNativeExpressAd.ExpressVideoAdListener expressVideo = express.expressVideoAdListener;
        expressVideo.onVideoLoad();
        expressVideo.onVideoAdStartPlay();
        expressVideo.onVideoAdPaused();
        expressVideo.onVideoAdContinuePlay();
        expressVideo.onProgressUpdate(5, 6);
        expressVideo.onVideoAdComplete();
        expressVideo.onVideoError(7, 8);
        KsDrawAd ks = new KsDrawAd();
        listen(new DrawVideoAdImpl(ks, info(0), 0, slot(0)));
        ks.adInteractionListener.onVideoPlayStart();
        ks.adInteractionListener.onVideoPlayPause();
        ks.adInteractionListener.onVideoPlayResume();
        ks.adInteractionListener.onVideoPlayEnd();
        ks.adInteractionListener.onVideoPlayError();
        NativeUnifiedADData gdt = new NativeUnifiedADData("Title", null, false, 2, null);
        listen(new DrawVideoAdImpl(gdt, info(0), 1, slot(1)));
        NativeADMediaListener gdtVideo = gdt.mediaListener;
        gdtVideo.onVideoLoaded(15);
        gdtVideo.onVideoStart();
        gdtVideo.onVideoPause();
        gdtVideo.onVideoResume();
        gdtVideo.onVideoCompleted();
        gdtVideo.onVideoError(new AdError(9, "x"));
        // The render events from each listen are dropped so that only the video events are
        // compared.
        recorder.events.removeIf(event -> event.startsWith("render"));
        // tt and tt express pass every event through with its arguments. ks has no load or
        // progress event and reports errors as 403 403. gdt's onVideoLoaded maps to load, gdt has
        // no progress event, and its error code fills both arguments.
        assertEquals(asList("load", "start", "pause", "resume", "progress 1 2", "complete", "error 3 4",
                "load", "start", "pause", "resume", "progress 5 6", "complete", "error 7 8",
                "start", "pause", "resume", "complete", "error 403 403",
                "load", "start", "pause", "resume", "complete", "error 9 9"), recorder.events);
    }

    /** Ad info. */
    @Test
    public void adInfo() {
        DrawAdInfo info = info(15000);
        info.proType = 3;
        DrawVideoAdImpl ad = new DrawVideoAdImpl(new KsDrawAd(), info, 0, slot(0));
        assertEquals("id-1", ad.getId());
        assertEquals("Title", ad.getTitle());
        // Video duration is the info duration in seconds: 15000 ms gives 15.0.
        assertEquals(15.0, ad.getVideoDuration(), 0);
        assertEquals("9.5", ad.getCpm());
        assertEquals("2", ad.getWfSort());
        assertEquals(3, ad.getProType());
        assertEquals("ks", ad.getSource());
        // getSource follows the wrapped KsDrawAd and answers ks, while source() answers tt.
        assertEquals("tt", ad.source());
        assertSame(info, ad.getAdInfo());
        idle(59999);
        // Cache time counts whole seconds since the ad was wrapped: 59999 ms truncates to 59.
        assertEquals("59", ad.getCacheTime());
        assertTrue(ad.isValid());

        ad.setAdInfo(null);
        assertEquals("", ad.getId());
        assertEquals("0", ad.getCpm());
        assertEquals(-1, ad.getProType());
        // Without info the getters fall back to an empty id, cpm 0, proType -1 and a null source
        // instead of throwing.
        assertNull(ad.source());
    }

    /** release, destroy and resume. */
    @Test
    public void lifecycle() {
        TTDrawFeedAd tt = ttAd(0);
        DrawVideoAdImpl ttImpl = listen(new DrawVideoAdImpl(tt, info(15000), slot(1)));
        NativeUnifiedADData gdt = new NativeUnifiedADData("Title", null, false, 2, null);
        DrawVideoAdImpl gdtImpl = listen(new DrawVideoAdImpl(gdt, info(15000), 1, slot(1)));
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 0);
        DrawVideoAdImpl expressImpl = listen(new DrawVideoAdImpl(express, info(0), slot(0)));
        LiquidDrawVideoAd adx = new LiquidDrawVideoAd(activity, "adx-1", "Adx title", 30);
        DrawVideoAdImpl adxImpl = listen(new DrawVideoAdImpl(adx, info(0), slot(0)));

        gdtImpl.resume();
        // resume is forwarded to the gdt ad, once per call.
        assertEquals(1, gdt.resumeCount);
        ttImpl.destroy();
        gdtImpl.destroy();
        assertTrue(tt.destroyed);
        assertTrue(gdt.destroyed);

        // Starting gdt playback creates the shared countdown timer that the release below then
        // clears.
        gdt.mediaListener.onVideoStart();
        gdtImpl.release();
        expressImpl.release();
        adxImpl.release();
        assertTrue(express.destroyed);
        assertTrue(adx.destroyed);
        // Release drops the gdt and adx draw views, so getDrawView returns null afterwards.
        assertNull(gdtImpl.getDrawView());
        assertNull(adxImpl.getDrawView());
        assertNull(DrawVideoAdImpl.countDownTimer);
        gdt.mediaListener.onVideoCompleted();
        recorder.events.clear();
        gdt.nativeAdEventListener.onADClicked();
        express.expressAdInteractionListener.onAdShow(null, 0);
        // After release, clicks and shows from the SDK objects reach no listener.
        assertTrue(recorder.events.isEmpty());
    }
}
