/*
 * Sends one HTTP GET per ad event to the report URL held by AdUnionTool. The public methods only
 * choose an event name and extra pairs. report builds the query and sends it on a single
 * background thread, so requests go out one at a time in the order they were queued. Any failure
 * is logged and dropped.
 */
package com.lannevel.union.sdk.report;

import android.util.Log;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.drawvideo.DrawAdInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告事件上报：每个事件向 AdUnionTool 的上报地址发一个 GET 请求，在后台线程发送，失败只记日志。
 */
public final class AdEventReporter {
    private static final String TAG = "AdEventReporter";
    /**
     * One thread keeps the send order equal to the call order, which the tests rely on when they
     * read reports back in sequence.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AdEventReporter() {
    }

    public static void reportShow(DrawAdInfo info) {
        report("show", info);
    }

    public static void reportExpose(DrawAdInfo info) {
        report("expose", info);
    }

    public static void reportClick(DrawAdInfo info) {
        report("click", info);
    }

    public static void reportVideoPause(DrawAdInfo info, long playedMs) {
        report("video_pause", info, "playedMs", String.valueOf(playedMs));
    }

    public static void reportVideoComplete(DrawAdInfo info) {
        report("video_complete", info);
    }

    public static void reportError(String adId, String source, int code, String message) {
        // Passing null info leaves out the five info fields, so the query holds only the event and
        // these four pairs.
        report("error", null, "adId", adId, "source", source, "code", String.valueOf(code), "message", message);
    }

    public static void reportDownloadStart(DrawAdInfo info) {
        report("download_start", info);
    }

    public static void reportDownloadFinish(DrawAdInfo info) {
        report("download_finish", info);
    }

    public static void reportInstall(DrawAdInfo info) {
        report("install", info, "packageName", info.packageName);
    }

    /**
     * @param extra 依次为参数名和参数值
     */
    private static void report(final String event, final DrawAdInfo info, final String... extra) {
        // The URL is read on the calling thread when the event is queued. Before init it is null,
        // so the StringBuilder below throws and the catch only logs it.
        final String reportUrl = AdUnionTool.getAdTool().getReportUrl();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    List<String> params = new ArrayList<>(Arrays.asList("event", event));
                    if (info != null) {
                        params.addAll(Arrays.asList("adId", info.adId, "id", info.id, "source", info.source, "cpm", info.cpm, "wfSort", info.wfSort));
                    }
                    params.addAll(Arrays.asList(extra));
                    StringBuilder url = new StringBuilder(reportUrl);
                    // Names sit at even indexes and their values at the next odd index, so extras
                    // must come in pairs. The first pair gets '?' and the rest '&', and a null
                    // value is sent as empty. For video_pause with playedMs 4000 this gives
                    // ?event=video_pause&adId=ad-1&id=id-1&source=tt&cpm=9.5&wfSort=2&playedMs=4000.
                    for (int i = 0; i < params.size(); i += 2) {
                        String value = params.get(i + 1) == null ? "" : params.get(i + 1);
                        url.append(i == 0 ? '?' : '&').append(params.get(i)).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // getResponseCode sends the request; any status other than 200 is only logged,
                    // with no retry.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "report " + event + " answered " + code);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "report " + event + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
