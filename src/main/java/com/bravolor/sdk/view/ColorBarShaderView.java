/*
 * Paints a vertical gradient bar whose colours start as the manager's getColorBar(1,1) result and
 * can be replaced through setColorBar, which redraws.
 */
package com.bravolor.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bravolor.sdk.manager.BravolorMedicalAlgoManager;

public class ColorBarShaderView extends View {
    private LinearGradient linearGradient;
    private Paint mPaint;
    private int[] colorBar;
    private int height = 0;

    public ColorBarShaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        colorBar = BravolorMedicalAlgoManager.getInstance().getColorBar(1,1);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColorBar(int[] color) {
        this.colorBar = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the top 256/480 of the view is filled, in integer arithmetic: a 480-pixel view
        // gives 256, and a 700-pixel view gives 373.
        height =  getHeight()* 256/480;
        // The gradient runs from y=height up to 0, so colorBar[0] sits at the bottom and the last
        // colour at the top, spaced evenly because positions is null.
        linearGradient = new LinearGradient(0, height, 0, 0, colorBar, null, Shader.TileMode.CLAMP);
        mPaint.setShader(linearGradient);
        canvas.drawRect(0, 0, getWidth(), height, mPaint);
    }

}
