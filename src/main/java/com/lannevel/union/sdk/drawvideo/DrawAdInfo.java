/*
 * Plain public record of one ad's metadata, set field by field with no checks. adId, id, source,
 * cpm and wfSort are copied into every event report that has an info.
 */
package com.lannevel.union.sdk.drawvideo;

/**
 * Draw 视频流广告的信息。
 */
public class DrawAdInfo {
    public String id;
    public String title;
    public String cpm;
    public int proType;
    /**
     * 视频时长，毫秒
     */
    public double duration;
    public String wfSort;
    /**
     * 有效时长，毫秒；不大于 0 时按 20 分钟
     */
    public long validDuration;
    public String adId;
    public String packageName;
    public String iconUrl;
    public String appName;
    public String source;
}
