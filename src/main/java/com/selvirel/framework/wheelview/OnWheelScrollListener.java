/*
 * Receives a WheelView's scroll start and end, each once per scroll.
 */
package com.selvirel.framework.wheelview;

/**
 * 滚轮滚动监听：开始拖动时调用 onScrollingStarted，停稳在某一项上后调用 onScrollingFinished
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
