/*
 * Builds a title bar that sits at the top of a player's FrameLayout, with a close icon on the
 * left, a title to its right and the current time on the right. For variant 0 it also adds a
 * download icon and a divider to the left of the time. The bar scales with its own width relative
 * to BrowserActivity.screenWidth: onLayout computes that ratio, and applyScale resizes the bar and
 * close icon and switches between the full-screen look, which shows title, time and download, and
 * a reduced look that hides them. The requested download visibility is kept in a field so that
 * returning to full screen restores it.
 */
package com.tm.uone.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.entity.MediaPlayerInfo;
import com.tm.uone.util.AppUtils;

import java.util.Calendar;

/**
 * VideoView标题栏，包括返回键，标题，系统时间，下载等
 */

public class PlayerTitleBar extends RelativeLayout {

    /**
     * Computed once when the class loads, from the application context, so BrowserApp must have
     * its context ready before first use.
     */
    private static int ICON_PADDING = AppUtils.dpToPx(BrowserApp.getAppContext(), 5); // 图标内边距
    private static int ICON_MARGIN = AppUtils.dpToPx(BrowserApp.getAppContext(), 10); // 图标外边距

    private TextView timeText;
    private TextView titleText;
    private TextView lineDivider; // time 与 download之间的分割线
    private ImageView backIcon;
    private ImageView downloadIcon;

    private float scale = 1.0f;
    /**
     * Fixed at construction. Only variant 0 creates the divider and download icon, and only then
     * are those fields non-null.
     */
    private int variant = -1; // 为 0 时带下载图标
    /**
     * Set by onLayout so that the next onDraw repeats applyScale once.
     */
    private boolean pendingRefresh = false; // 是否需要重新刷新头部标题栏布局

    /**
     * The visibility last requested through setIvDownloadVisiable, kept even while the bar is not
     * full screen.
     */
    private int downloadVisibility = View.GONE;// 下载图标是否显示 默认为  GONE
    /**
     * Unscaled bar height in pixels, which is also the back icon's starting height.
     */
    private int barHeight;

    public PlayerTitleBar(int variant, int barHeight){
        // The application context is used, so the bar and all its children are built with it.
        super(BrowserApp.getAppContext());
        this.variant = variant;
        this.barHeight = barHeight;
        setup();
    }

    private void setup(){
        buildViews(BrowserApp.getAppContext());
        // Must follow buildViews, because applyScale casts the layout params set there and touches
        // the child views.
        applyScale();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void buildViews(Context context){

        // 设置容器
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.TOP;
        setLayoutParams(layoutParams);
        setBackgroundResource(R.mipmap.media_player_partscreen_titlebar_bg);

        // 返回
        backIcon = new ImageView(context);
        // The back icon's width starts at 8% of the screen width until applyScale makes it square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(BrowserActivity.screenWidth* 0.08),
                barHeight
        );
        backIcon.setLayoutParams(params);
        backIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.close_white));
        backIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backIcon.setId(R.id.media_player_back);

        // 中间标题栏
        titleText = new TextView(context);
        titleText.setTextColor(getResources().getColor(android.R.color.white));
        titleText.setTextSize(15.0F);
        titleText.setId(R.id.media_player_title);
        // The title's width stays fixed at 60% of the screen width.
        params = new RelativeLayout.LayoutParams(
                (int)(BrowserActivity.screenWidth* 0.6),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.RIGHT_OF, backIcon.getId());
        titleText.setLayoutParams(params);

        // 设置系统时间
        timeText = new TextView(context);
        timeText.setTextColor(getResources().getColor(android.R.color.white));
        timeText.setTextSize(15.0F);
        timeText.setId(R.id.media_player_system_time);

        // 获取时间
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        String time = "";
        // Minutes are zero-padded and hours are not, giving for example 9:05 or 14:30.
        if(minute < 10){
            time = hour+":0"+minute;
        }else {
            time = hour+":"+minute;
        }
        timeText.setText(time);

        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        timeParams.rightMargin = ICON_MARGIN * 2;
        timeText.setLayoutParams(timeParams);

        // 仅 variant 为 0 时添加
        if(variant == 0){
            // 分割线
            lineDivider = new TextView(context);
            lineDivider.setText("|");
            lineDivider.setId(R.id.media_player_line);
            lineDivider.setTextColor(getResources().getColor(R.color.gray_light));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lineParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // The divider sits left of the time and the download icon left of the divider, so all
            // three line up from the right edge.
            lineParams.addRule(RelativeLayout.LEFT_OF, timeText.getId());
            lineParams.rightMargin = ICON_MARGIN;
            lineDivider.setLayoutParams(lineParams);
            // Both start hidden; setIvDownloadVisiable decides when they appear.
            lineDivider.setVisibility(View.GONE);

            // 下载图标
            downloadIcon = new ImageView(context);
            downloadIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.video_btn_selector));
            downloadIcon.setId(R.id.media_player_download);

            RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            downParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            downParams.addRule(RelativeLayout.LEFT_OF, lineDivider.getId());
            downParams.rightMargin = ICON_PADDING;
            downloadIcon.setLayoutParams(downParams);
            downloadIcon.setPadding(ICON_PADDING,ICON_PADDING,ICON_PADDING,ICON_PADDING);
            downloadIcon.setVisibility(View.GONE);

            addView(lineDivider);
            addView(downloadIcon);
        }

        addView(backIcon);
        addView(titleText);
        addView(timeText);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyScale(){
        // Example: barHeight 100 at scale 0.5 gives 50, which is raised to
        // BaseVideoView.defaultMargin if that is larger; at full width it stays 100.
        int iconWidth = (int)(barHeight * scale);
        // 最小不能小于 defaultMargin
        iconWidth = iconWidth < BaseVideoView.defaultMargin ? BaseVideoView.defaultMargin : iconWidth;
        ((FrameLayout.LayoutParams)getLayoutParams()).height = iconWidth;

        ((RelativeLayout.LayoutParams)backIcon.getLayoutParams()).height = iconWidth;
        ((RelativeLayout.LayoutParams)backIcon.getLayoutParams()).width = iconWidth;
        // 全屏模式
        if(scale >= 1.0f){
            // A scale of 1 or more counts as full screen, meaning the bar is at least as wide as
            // the screen.
            setBackgroundResource(R.mipmap.media_player_fullscreen_titlebar_bg);
            titleText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            if(variant == 0){
                // Reapplies the remembered choice; since scale is at least 1 here, a VISIBLE
                // request now actually shows the icon and divider.
                setIvDownloadVisiable(this.downloadVisibility);
            }
        }else {// 非全屏模式，隐藏标题栏、系统时间等
            setBackgroundResource(R.mipmap.media_player_partscreen_titlebar_bg);
            titleText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            if(variant == 0){
                // Hide without changing the remembered visibility, so full screen restores it.
                downloadIcon.setVisibility(View.GONE);
                lineDivider.setVisibility(View.GONE);
            }
        }

    }
    /**
     * 更新显示的时间
     */
    public void updateTime(){
        // Same format as in buildViews. Nothing here schedules this method, so callers must invoke
        // it to keep the clock current.
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        String time = "";
        if(minute < 10){
            time = hour+":0"+minute;
        }else {
            time = hour+":"+minute;
        }
        timeText.setText(time);
    }
    /**
     * 设置 标题栏标题
     * @param title
     */
    public void setTvTitle(String title){
        if(titleText != null){
            if(!TextUtils.isEmpty(title)){
                // Titles longer than 18 characters become their first 17 characters plus "...", 20
                // characters in all.
                if(title.length() > 18){
                    title = title.substring(0, 17) + "...";
                }
                titleText.setText(title);
            }else {
                titleText.setText("");
            }
        }
    }
    /**
     * 设置 标题栏标题，带分集
     * @param info
     */
    public void setTvTitle(MediaPlayerInfo info){
        // Part numbering is used only when there are two or more URLs.
        if(info.getUrlList() != null && info.getUrlList().size() > 1){
            this.setTitleWithPart(info.getTitle(), info.getCurrentPart(), info.getUrlList().size());
        }else {
            this.setTvTitle(info.getTitle());
        }
    }
    /**
     * 设置头部标题栏，带分集信息
     * @param title : 影片名字
     * @param currentPart : 当前集数
     * @param partCount : 总集数
     */
    public void setTitleWithPart(String title, int currentPart, int partCount) {
        if(titleText != null){
            if(!TextUtils.isEmpty(title)){
                if(title.length() > 18){
                    title = title.substring(0, 17) + "...";
                }
                if(partCount > 1){
                    // currentPart counts from 0, so part 2 of 5 shows as " 3/5". The suffix is
                    // added after truncation, so it is never cut off.
                    title += " " + (currentPart + 1) + "/" + partCount;
                }
                titleText.setText(title);
            }else {
                titleText.setText("");
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int getl, int gett, int geltr, int getb) {
        if(changed){
            // Ratio of bar width to screen width, e.g. 540 / 1080 = 0.5.
            scale = (float)(geltr - getl) / BrowserActivity.screenWidth;
            pendingRefresh =true;
            // Applied at once and again on the next draw through pendingRefresh, before super lays
            // out the children with the new sizes.
            applyScale();
        }
        super.onLayout(changed, getl, gett, geltr, getb);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isPendingRefresh()){
            applyScale();
            pendingRefresh = false;
        }
        super.onDraw(canvas);
    }

    public boolean isPendingRefresh(){
        return pendingRefresh;
    }

    public void setIvDownloadVisiable(int visiable){
        this.downloadVisibility = visiable;
        // Only variant 0 has these views; for other variants only the remembered value changes.
        if(downloadIcon != null && lineDivider != null){
            if(visiable == View.VISIBLE){
                // Outside full screen a VISIBLE request is only remembered; applyScale shows the
                // icons once scale reaches 1.
                if(scale >= 1.0f){
                    downloadIcon.setVisibility(View.VISIBLE);
                    lineDivider.setVisibility(View.VISIBLE);
                }
            }else {
                downloadIcon.setVisibility(View.GONE);
                lineDivider.setVisibility(View.GONE);
            }
        }
    }

    public void setIvBackClickListener(OnClickListener onClickListener){
        if(backIcon != null){
            backIcon.setOnClickListener(onClickListener);
        }
    }
    public void setImvDownloadClickListener(OnClickListener onClickListener){
        // Does nothing unless variant is 0.
        if(downloadIcon != null){
            downloadIcon.setOnClickListener(onClickListener);
        }
    }
}
