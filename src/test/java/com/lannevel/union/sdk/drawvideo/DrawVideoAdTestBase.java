/*
 * Shared Robolectric setup for DrawVideoAdImpl tests. Each test gets a new local report server,
 * the SDK initialised against that server's URL, and a set-up Activity, and the server is stopped
 * after the test. Helpers build fixed ad data, attach the Recorder as all three listeners, advance
 * the main looper's clock, read TextView text and take reports off the server's queue. The
 * Recorder turns every callback into a short string, so a test can compare the whole sequence of
 * events, and it also keeps the last rendered view.
 */
package com.lannevel.union.sdk.drawvideo;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.report.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK against a fresh report server and an Activity, as an app does; the recorder is the
 * app's listener for every callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DrawVideoAdTestBase {
    ReportServer server;
    Activity activity;
    final Recorder recorder = new Recorder();

    @Before
    public void startSdk() throws Exception {
        server = new ReportServer();
        // The server is created first because init takes its URL, and its port is new for each
        // test, so a test's reports land only in that test's queue.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), server.url());
        // setup() drives the Activity through create, start and resume, so views built on it live
        // in a resumed Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Without this, every test would leave a listening HTTP server behind.
        server.stop();
    }

    /**
     * Every field except duration is fixed, so a test can look for exact values such as ad-1 or
     * 9.5 in a report's query.
     */
    static DrawAdInfo info(double duration) {
        DrawAdInfo info = new DrawAdInfo();
        info.id = "id-1";
        info.adId = "ad-1";
        info.title = "Title";
        info.cpm = "9.5";
        info.wfSort = "2";
        info.source = "tt";
        info.packageName = "com.example.game";
        info.appName = "Game";
        info.duration = duration;
        return info;
    }

    static UnionAdSlot slot(int scene) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setScene(scene);
        return slot;
    }

    TTDrawFeedAd ttAd(int interactionType) {
        // The stub video always lasts 15.5 seconds, and the stub's own doc makes interaction type
        // 4 an app download ad.
        return new TTDrawFeedAd(activity, "Title", "Desc", "Go", interactionType, 15.5);
    }

    /** What an app does: sets its listeners, then the interaction listener that builds the views. */
    DrawVideoAdImpl listen(DrawVideoAdImpl ad) {
        ad.setVideoListener(recorder);
        ad.setCustomItemClickListener(recorder);
        ad.setInteractionListener(recorder);
        return ad;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due in that
        // span, so delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View root, int id) {
        // This throws NullPointerException if no view has the id, and ClassCastException if that
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next report the server received, waiting for the background sender. */
    String report() throws InterruptedException {
        // Blocks for up to 5 seconds, and poll gives null on timeout, which the assert turns into
        // a failure; each call takes one report, in the order the server received them.
        String report = server.reports.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report", report);
        return report;
    }

    static class Recorder implements UnionDrawVideoAd.InteractionListener, UnionDrawVideoAd.VideoListener,
            UnionDrawVideoAd.CustomItemClickListener {
        /**
         * Holds one entry per callback in arrival order; the list is never cleared, so it covers
         * the whole test.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the view from the latest onRenderSuccess; it is null until one arrives, and
         * onRenderFail leaves it unchanged.
         */
        View rendered;

        public void onAdClick(View view, int type) {
            events.add("click");
        }

        public void onAdShow(View view, int type) {
            events.add("show");
        }

        public void onRenderFail(View view, String msg, int code) {
            events.add("fail " + msg + " " + code);
        }

        public void onRenderSuccess(View view, float width, float height) {
            rendered = view;
            // Floats print with a decimal, so a view of 0 by 0 adds "render 0.0x0.0".
            events.add("render " + width + "x" + height);
        }

        public void onVideoLoad() {
            events.add("load");
        }

        public void onVideoError(int errorCode, int extraCode) {
            events.add("error " + errorCode + " " + extraCode);
        }

        public void onVideoAdStartPlay() {
            events.add("start");
        }

        public void onVideoAdPaused() {
            events.add("pause");
        }

        public void onVideoAdContinuePlay() {
            events.add("resume");
        }

        public void onProgressUpdate(long current, long duration) {
            events.add("progress " + current + " " + duration);
        }

        public void onVideoAdComplete() {
            events.add("complete");
        }

        public void onDownload() {
            events.add("download");
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onTitleClick(int type) {
            events.add("title " + type);
        }
    }
}
