/*
 * Checks the branches of DrawVideoAdImpl that depend on scene, interaction type, timing and
 * lifecycle. Each ad is driven through the listeners it installed on the wrapped SDK object and
 * through the main looper's clock. ttAd, info, slot, listen, idle, text, report and the recorder
 * are inherited from DrawVideoAdTestBase. In each test here the recorder's first event is the
 * render result, already recorded once listen returns.
 */
package com.lannevel.union.sdk.drawvideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.union.sdk.R;
import com.qq.e.ads.nativ.AppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and branches that the ad's behaviour rests on.
 */
public class DrawVideoAdRulesTest extends DrawVideoAdTestBase {

    /** tt self-rendered: scenes 1 to 3 take the compact layout, any other the detail card. */
    @Test
    public void ttSceneSwitch() {
        // Scene 2 keeps the compact layout but shows the title in tv_ad_desc and hides the
        // countdown.
        View two = listen(new DrawVideoAdImpl(ttAd(0), info(15000), slot(2))).getDrawView();
        assertEquals("Title", text(two, R.id.tv_ad_desc));
        assertEquals(View.GONE, two.findViewById(R.id.ad_video_time).getVisibility());

        TTDrawFeedAd tt = ttAd(0);
        View three = listen(new DrawVideoAdImpl(tt, info(15000), slot(3))).getDrawView();
        activity.setContentView(three);
        View container = three.findViewById(R.id.adInfoContainer);
        // Scene 3 hides the info container until 3500 ms after onAdShow: at 3499 ms it is still
        // gone, and one more millisecond shows it.
        assertEquals(View.GONE, container.getVisibility());
        tt.adInteractionListener.onAdShow(tt);
        idle(3499);
        assertEquals(View.GONE, container.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, container.getVisibility());

        View four = listen(new DrawVideoAdImpl(ttAd(0), info(15000), slot(4))).getDrawView();
        // Scene 4 falls outside 1 to 3, so the detail layout is used; it has no adInfoContainer,
        // so findViewById gives null.
        assertNull(four.findViewById(R.id.adInfoContainer));
        assertNotNull(four.findViewById(R.id.rl_ad_detail_card));
    }

    /** gdt: scene 0 shows the detail card, scene 3 hides the info container until exposure. */
    @Test
    public void gdtSceneSwitch() {
        NativeUnifiedADData named = new NativeUnifiedADData("Title", null, true, 2, new AppMiitInfo("Miit name"));
        // In scene 0 a gdt app ad gets the detail card, named after its AppMiitInfo and labelled
        // for download.
        View zero = listen(new DrawVideoAdImpl(named, info(15000), 0, slot(0))).getDrawView();
        assertEquals(View.VISIBLE, zero.findViewById(R.id.rl_ad_detail_card).getVisibility());
        assertEquals(View.GONE, zero.findViewById(R.id.adInfoContainer).getVisibility());
        assertEquals("Miit name", text(zero, R.id.tv_app_name));
        assertEquals(activity.getString(R.string.feed_ad_action_download), text(zero, R.id.tv_video_ad_action));
        zero.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, zero.findViewById(R.id.rl_ad_detail_card).getVisibility());
        NativeUnifiedADData unnamed = new NativeUnifiedADData("Title", null, true, 2, null);
        View fallback = listen(new DrawVideoAdImpl(unnamed, info(15000), 0, slot(0))).getDrawView();
        // Without AppMiitInfo the card falls back to the name Game.
        assertEquals("Game", text(fallback, R.id.tv_app_name));

        NativeUnifiedADData gdt = new NativeUnifiedADData("Title", null, false, 2, null);
        View three = listen(new DrawVideoAdImpl(gdt, info(15000), 3, slot(3))).getDrawView();
        activity.setContentView(three);
        View container = three.findViewById(R.id.adInfoContainer);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.ad_video_time).getVisibility());
        // For gdt, onADExposed starts the same delay; after 3500 ms the container shows.
        gdt.nativeAdEventListener.onADExposed();
        idle(3500);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    /** tt interaction type 4: download label, a dialog instead of an SDK click, download reports. */
    @Test
    public void interactionTypeFour() {
        TTDrawFeedAd app = ttAd(4);
        View appView = listen(new DrawVideoAdImpl(app, info(15000), slot(2))).getDrawView();
        // Type 4 marks an app download: the action reads the download label and a download
        // listener is attached.
        assertEquals(activity.getString(R.string.feed_ad_action_download), text(appView, R.id.ad_action));
        assertNotNull(app.downloadListener);
        appView.findViewById(R.id.layoutTitle).performClick();
        // A title click on a type-4 ad yields onTitleClick(4) and opens the confirm dialog instead
        // of a click.
        assertNotNull(ShadowDialog.getLatestDialog());

        TTDrawFeedAd landing = ttAd(3);
        View landingView = listen(new DrawVideoAdImpl(landing, info(15000), slot(2))).getDrawView();
        assertNull(landing.downloadListener);
        landingView.findViewById(R.id.layoutTitle).performClick();
        // Type 3 gets no download listener, and its title click arrives as a plain click with no
        // title event.
        assertEquals(asList("render 0.0x0.0", "title 4", "render 0.0x0.0", "click"), recorder.events);
    }

    /** The countdown resumes from the time left, and a start in any ad cancels the running one. */
    @Test
    public void countdownResumesAndIsShared() {
        NativeUnifiedADData gdt = new NativeUnifiedADData("Title", null, false, 2, null);
        View view = listen(new DrawVideoAdImpl(gdt, info(15000), 1, slot(1))).getDrawView();
        gdt.mediaListener.onVideoStart();
        idle(5000);
        // 15000 ms minus the 5000 idled leaves 10s.
        assertEquals("10s", text(view, R.id.ad_video_time));
        gdt.mediaListener.onVideoPause();
        idle(10000);
        gdt.mediaListener.onVideoResume();
        shadowOf(Looper.getMainLooper()).idle();
        // The ten paused seconds are not counted. The label resumes from the time left and reads
        // 9s, instead of restarting or reaching zero.
        assertEquals("9s", text(view, R.id.ad_video_time));

        TTDrawFeedAd tt = ttAd(0);
        View other = listen(new DrawVideoAdImpl(tt, info(30000), slot(1))).getDrawView();
        tt.videoAdListener.onVideoAdStartPlay(tt);
        idle(2000);
        // Starting the 30000 ms tt ad replaces the one shared timer. Two seconds later that ad
        // reads 28s, while the gdt label stays frozen at 9s.
        assertEquals("9s", text(view, R.id.ad_video_time));
        assertEquals("28s", text(other, R.id.ad_video_time));
    }

    /** isValid: 20 minutes by default, a positive validDuration instead, strict at the bound. */
    @Test
    public void validityWindow() {
        DrawVideoAdImpl byDefault = new DrawVideoAdImpl(new KsDrawAd(), info(0), 0, slot(0));
        DrawAdInfo custom = info(0);
        custom.validDuration = 5000;
        // A positive validDuration of 5000 ms replaces the default window.
        DrawVideoAdImpl overridden = new DrawVideoAdImpl(new KsDrawAd(), custom, 0, slot(0));
        idle(4999);
        assertTrue(overridden.isValid());
        idle(1);
        // Validity is strict at the bound: the ad is valid at 4999 ms and invalid at exactly 5000.
        assertFalse(overridden.isValid());
        idle(20 * 60 * 1000 - 5000 - 1);
        assertTrue(byDefault.isValid());
        idle(1);
        // The default ad, with validDuration 0, expires at 20 minutes. The clock stands at 1199999
        // ms before this step, and one more millisecond makes it 1200000, no longer valid.
        assertFalse(byDefault.isValid());
    }

    /** Download start and finish are reported once each; the install once, for the ad's package. */
    @Test
    public void downloadReportedOnceThenInstall() throws Exception {
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 4);
        listen(new DrawVideoAdImpl(express, info(0), slot(0)));
        // Two progress callbacks give a single download_start report, and the two finish callbacks
        // below give a single download_finish.
        express.downloadListener.onDownloadActive(100, 10, "f", "a");
        express.downloadListener.onDownloadActive(100, 50, "f", "a");
        express.downloadListener.onDownloadFinished(100, "f", "a");
        express.downloadListener.onDownloadFinished(100, "f", "a");
        // A different package does not match, so the receiver stays registered.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        // The first match unregistered the receiver, so this second broadcast reports nothing.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        express.expressVideoAdListener.onVideoAdComplete();
        assertTrue(report().startsWith("event=download_start&"));
        assertTrue(report().startsWith("event=download_finish&"));
        assertTrue(report().matches("event=install&.*&packageName=com.example.game"));
        // video_complete coming straight after install shows that no duplicate start, finish or
        // install report was queued.
        assertTrue(report().startsWith("event=video_complete&"));
    }

    /** The confirm dialog shows only while the current activity is alive. */
    @Test
    public void dialogOnlyWhileActivityAlive() {
        NativeUnifiedADData gdt = new NativeUnifiedADData("Title", null, true, 2, null);
        View view = listen(new DrawVideoAdImpl(gdt, info(15000), 1, slot(1))).getDrawView();
        // The finished activity is still the current one, yet no dialog appears; the title event
        // is still delivered.
        activity.finish();
        view.findViewById(R.id.layoutTitle).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Destroying the newly created current activity clears it, leaving no activity to show the
        // dialog on.
        controller.destroy();
        view.findViewById(R.id.layoutTitle).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(asList("render 0.0x0.0", "title 2", "title 2"), recorder.events);
    }

    /** Only the first interaction listener is kept, until release(). */
    @Test
    public void onlyFirstInteractionListenerUntilRelease() {
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 0);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(express, info(0), slot(0)));
        Recorder second = new Recorder();
        // A second listener is ignored while the first is held, so show reaches only the first
        // recorder.
        ad.setInteractionListener(second);
        express.expressAdInteractionListener.onAdShow(null, 0);
        assertEquals(asList("render 0.0x0.0", "show"), recorder.events);
        assertTrue(second.events.isEmpty());

        ad.release();
        // After release the slot is free, and the new listener gets its own render event and the
        // next show.
        ad.setInteractionListener(second);
        express.expressAdInteractionListener.onAdShow(null, 0);
        assertEquals(asList("render 0.0x0.0", "show"), second.events);
    }
}
