/*
 * Swallows clicks arriving within 500 ms of the last accepted one and forwards the rest to
 * onViewClick, keeping that time per listener instance.
 */
package com.tm.uone.download;

import android.view.View;

/**
 * 防抖动的点击监听器
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    // 默认防抖动时间 500ms
    private final long minIntervalMs = 500L;
    
    // 上次点击时间
    private long lastClickTime = 0L;
    
    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        
        // 检查是否在防抖动时间以外
        if (currentTime - lastClickTime > minIntervalMs) {
            // Only accepted clicks move the window, so taps at 0, 300 and 600 ms fire at 0 and
            // 600.
            lastClickTime = currentTime;
            onViewClick(view);
        }
        // 如果在防抖动时间内，忽略点击事件
    }
    
    /**
     * 实际的点击处理方法
     * 子类需要实现这个方法而不是onClick
     */
    public abstract void onViewClick(View view);
}
