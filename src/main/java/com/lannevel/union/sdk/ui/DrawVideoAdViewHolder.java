/*
 * Looks up the views of the detail-row and detail-card layout once, by id, and exposes them as
 * public fields. findViewById returns null for an id the given view lacks, so any field can be
 * null.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/**
 * listitem_ad_draw_video 的视图：详情行和详情卡片。
 */
public class DrawVideoAdViewHolder {
    public ViewGroup layout_container_ad;
    public FrameLayout video_layout;
    public ImageView img_thumb;
    public ImageView iv_head_icon;
    public TextView user_nick_name;
    /**
     * Holds the description followed by a suffix carrying one ImageSpan, as the detail-card test
     * checks.
     */
    public TextView tv_desc;
    public View ll_ad_detail;
    public TextView tv_video_ad_action;
    public Button btn_video_ad_action;
    /**
     * In the tests its max is the video length in milliseconds, 15500 for a 15.5 s ad.
     */
    public ProgressBar pb_ad;
    /**
     * The card slides in over ll_ad_detail: one second after render the tests find the card at
     * translationX 0 and the detail row at -1000.
     */
    public View rl_ad_detail_card;
    public ImageView iv_app_icon;
    public TextView tv_app_name;
    public TextView tv_app_desc;
    public ImageView iv_close;

    public DrawVideoAdViewHolder(View view) {
        layout_container_ad = view.findViewById(R.id.layout_container_ad);
        video_layout = view.findViewById(R.id.video_layout);
        img_thumb = view.findViewById(R.id.img_thumb);
        iv_head_icon = view.findViewById(R.id.iv_head_icon);
        user_nick_name = view.findViewById(R.id.user_nick_name);
        tv_desc = view.findViewById(R.id.tv_desc);
        ll_ad_detail = view.findViewById(R.id.ll_ad_detail);
        tv_video_ad_action = view.findViewById(R.id.tv_video_ad_action);
        btn_video_ad_action = view.findViewById(R.id.btn_video_ad_action);
        pb_ad = view.findViewById(R.id.pb_ad);
        rl_ad_detail_card = view.findViewById(R.id.rl_ad_detail_card);
        iv_app_icon = view.findViewById(R.id.iv_app_icon);
        tv_app_name = view.findViewById(R.id.tv_app_name);
        tv_app_desc = view.findViewById(R.id.tv_app_desc);
        iv_close = view.findViewById(R.id.iv_close);
    }
}
