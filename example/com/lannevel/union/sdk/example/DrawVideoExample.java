/*
 * Shows the calls an app makes to display one draw video ad. It starts the SDK with a report
 * address, then wraps an already loaded TTDrawFeedAd together with its DrawAdInfo and slot,
 * attaches listeners, puts the view on screen and renders it. It then fires the tt callbacks by
 * hand and lets the main looper run three seconds so the countdown advances. Finally it prints the
 * labels the view shows and waits for the reports the show produced before stopping the server.
 */
package com.lannevel.union.sdk.example;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.drawvideo.DrawAdInfo;
import com.lannevel.union.sdk.drawvideo.DrawVideoAdImpl;
import com.lannevel.union.sdk.report.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part, run under Robolectric (README: mvn -q test -Dtest=DrawVideoExample): start the
 * SDK, wrap a loaded tt draw ad, show it in an Activity and print what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawVideoExample {

    @Test
    public void showDrawVideoAd() throws Exception {
        // The app starts the SDK once, pointing it at the report server (the stand-in here).
        ReportServer reportServer = new ReportServer();
        // init must come before the ad is built, because the reporter reads the report URL and the
        // install tracker reads the context from AdUnionTool. It also registers the activity
        // tracker, so the Activity built next becomes the current one.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), reportServer.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The tt SDK's loader hands over this ad (the stand-in in stubs/ gives it here).
        TTDrawFeedAd ttAd = new TTDrawFeedAd(activity, "春日出游季", "限时优惠", "立即下载", 4, 15);
        DrawAdInfo adInfo = new DrawAdInfo();
        adInfo.id = "ad-1";
        adInfo.adId = "draw-slot-1";
        adInfo.title = ttAd.getTitle();
        adInfo.cpm = "12.5";
        // Duration is in milliseconds and the countdown starts from it, so 15000 reads 12s after
        // the three seconds idled below.
        adInfo.duration = 15000;
        adInfo.source = "tt";
        UnionAdSlot adSlot = new UnionAdSlot();
        // Scene 1 picks the compact layout, whose countdown label is shown. The tests expect scene
        // 0 or 4 to give the detail card instead.
        adSlot.setScene(1);

        DrawVideoAdImpl drawAd = new DrawVideoAdImpl(ttAd, adInfo, adSlot);
        drawAd.setVideoListener(new UnionDrawVideoAd.VideoListener() {
            public void onVideoLoad() {
            }

            public void onVideoError(int errorCode, int extraCode) {
            }

            public void onVideoAdStartPlay() {
                System.out.println("video started");
            }

            public void onVideoAdPaused() {
            }

            public void onVideoAdContinuePlay() {
            }

            public void onProgressUpdate(long current, long duration) {
            }

            public void onVideoAdComplete() {
            }
        });
        drawAd.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            public void onAdClick(View view, int type) {
                System.out.println("ad clicked");
            }

            public void onAdShow(View view, int type) {
                System.out.println("ad shown");
            }

            public void onRenderFail(View view, String msg, int code) {
                System.out.println("render failed: " + code + " " + msg);
            }

            public void onRenderSuccess(View view, float width, float height) {
                System.out.println("render success");
            }
        });
        FrameLayout content = new FrameLayout(activity);
        // In the tests the render-success event is already recorded as soon as the listener is
        // set, so that print can come before the view is attached or render() runs.
        content.addView(drawAd.getDrawView());
        activity.setContentView(content);
        drawAd.render();

        // What the tt SDK does once the ad is on screen.
        ttAd.adInteractionListener.onAdShow(ttAd);
        ttAd.videoAdListener.onVideoAdStartPlay(ttAd);
        // Advancing the main looper by three seconds runs the countdown ticks that follow the
        // start event: 15000 ms minus 3000 leaves the label at 12s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View drawView = drawAd.getDrawView();
        System.out.println("title on screen: " + ((TextView) drawView.findViewById(R.id.ad_title)).getText());
        System.out.println("countdown: " + ((TextView) drawView.findViewById(R.id.ad_video_time)).getText());
        // onAdShow queued two reports, show and expose, on the reporter's background thread. Each
        // poll waits up to five seconds so the server has them before it stops; on a timeout poll
        // just returns null.
        for (int i = 0; i < 2; i++) {
            reportServer.reports.poll(5, TimeUnit.SECONDS);
        }
        reportServer.stop();
    }
}
