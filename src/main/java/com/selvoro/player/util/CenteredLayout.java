/*
 * A RelativeLayout that centres its children and sizes itself to wrap the largest child. After the
 * normal measure pass, each child is measured again with the parent's specs, and the widest width
 * and tallest height become this layout's size.
 */
package com.selvoro.player.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public final class CenteredLayout extends RelativeLayout {

    public CenteredLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the RelativeLayout pass first; the setMeasuredDimension call below then replaces
        // the size that pass chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = 0, h = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            View v = getChildAt(i);
            v.measure(widthMeasureSpec, heightMeasureSpec);
            int childWidth = v.getMeasuredWidth();
            int childHeight = v.getMeasuredHeight();
            // Width and height are maximised separately, so children 100x50 and 80x90 give 100x90.
            w = childWidth > w ? childWidth : w;
            h = childHeight > h ? childHeight : h;
        }

        // With no children the layout measures 0 by 0.
        setMeasuredDimension(w, h);
    }
}
