/*
 * Holds the process-wide SDK state: one eagerly created instance keeps the application context and
 * the report URL, which other classes read back. Both stay null until init runs.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * SDK 入口：保存应用 Context 和上报服务地址。
 */
public final class AdUnionTool {
    private static final AdUnionTool adTool = new AdUnionTool();
    private Context context;
    private String reportUrl;

    private AdUnionTool() {
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    /**
     * 启动 SDK，须在使用广告前调用一次。
     *
     * @param reportUrl 上报服务的地址，如 http://host:port/report
     */
    public void init(Context context, String reportUrl) {
        // The application context is kept rather than the caller's, so no Activity is held; the
        // cast below relies on it being the Application.
        this.context = context.getApplicationContext();
        this.reportUrl = reportUrl;
        AdTool.getAdTool().init(this.context);
        ((Application) this.context).registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
    }

    public Context getContext() {
        return context;
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
