package com.lantarix.weiwan.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能：用于刷新布局
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * 是否可以滚动
     */
    private boolean canScroll = true;

    //创建手势
    private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());

    /**手势监听*/
    View.OnTouchListener mGestureListener;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // canScroll resets when the finger lifts, so each new gesture is judged again.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }

        // The non-short-circuit & lets the detector see every event, the down included.
        // Interception needs both to agree.
        return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
    }

    //根据滑动方向判断是否为纵向滚动
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        /***
         * @param e1 事件来源1
         * @param e2 事件来源2
         * @param distanceX x轴距离
         * @param distanceY y轴距离
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //只有可以Scroll的时候才可以进入
            if (canScroll) {
                //检测绝对值
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    // A mostly vertical move keeps interception on. A horizontal one (e.g. dx=10,
                    // dy=4) turns it off until ACTION_UP.
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
            return canScroll;
        }
    }
}
