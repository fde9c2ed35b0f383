/*
 * A TextView that rotates its canvas by a fixed angle in degrees before normal drawing. The angle
 * is set only by the two-argument constructor; otherwise it stays 0.
 */
package com.lantarix.weiwan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    private float rotate ;
    public MyTextView(Context context) {
        super(context);
    }
    public MyTextView(Context context,float rotate) {
        super(context);
        this.rotate = rotate ;
    }
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas){
        // The pivot is a third of the measured size using integer division, e.g. a 100x60 view
        // pivots at (33, 20).
        canvas.rotate(rotate, this.getMeasuredWidth()/3,this.getMeasuredHeight()/3);
        super.onDraw(canvas);
    }
}
