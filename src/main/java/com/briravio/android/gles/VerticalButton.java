/*
 * Button drawn turned a quarter turn counter-clockwise, so its text reads bottom to top.
 */
package com.briravio.android.gles;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.Button;

/**
 * A button whose text reads from bottom to top, for the AR view's overlay in portrait.
 */
public class VerticalButton extends Button {

    public VerticalButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measured as a horizontal button, then turned a quarter
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The specs are swapped for measuring, then the result is swapped back: with text measured
        // at 200 by 48, the view ends up 48 wide and 200 tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();
        canvas.save();
        // Moving to the bottom edge and rotating by -90 makes the layout's x axis run upward, so
        // the text is laid out as in a horizontal button.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
