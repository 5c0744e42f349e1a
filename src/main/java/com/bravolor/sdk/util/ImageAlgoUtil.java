/*
 * Draws overlay bitmaps with the Android Canvas: a gradient color bar, a labelled vertical value
 * scale, a tick ruler along the bottom edge, small triangle markers, a two-arc sector outline and
 * a text panel of current values. Each method is static, allocates a new ARGB_8888 bitmap sized
 * from its arguments, draws on its transparent background and returns it. Strokes and text are
 * white, except the sector, which is green. Only getMiAndTiView reads shared state, taking its
 * values from the algorithm manager singleton.
 */
package com.bravolor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.bravolor.sdk.manager.BravolorMedicalAlgoManager;

public class ImageAlgoUtil {
	//获取色棒图
	public static Bitmap getColorBar(int[] logos){
		// The gradient runs from y=height up to y=0, so logos[0] sits at the bottom and the last
		// color at the top, with colors spaced evenly because positions is null. LinearGradient
		// needs at least two colors, and the bar is always 16x256.
		int width = 16;
		int height = 256;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		Paint paint =new Paint();
		paint.setStyle(Paint.Style.FILL);
		Shader mShader = new LinearGradient(0, height, 0, 0, logos, null, Shader.TileMode.CLAMP);
		paint.setShader(mShader);
		cv.drawRect(0, 0, width, height, paint);
		return bmp;
	}
	
	/**
	 * Draws a ruler for centerValue ± showRange/2, from y=paddingUp down to height, with values
	 * growing downward. The minimum gets a labelled tick, then count ticks follow every pixsec
	 * pixels, long and labelled on every lineSpace-th, short otherwise. alignLeft puts ticks on
	 * the left edge with labels at x=35; otherwise ticks sit on the right edge with labels at x=0.
	 */
	public static Bitmap setScaleView(boolean alignLeft ,int width, int height, float paddingUp, float showRange, float centerValue) {
		Paint pen = new Paint();
		pen.setStrokeWidth(2);
		pen.setColor(Color.WHITE);
        pen.setAntiAlias(true);
        pen.setFilterBitmap(true);
        Paint penTxt = new TextPaint();
        penTxt.setAntiAlias(true);
        penTxt.setFilterBitmap(true);
        penTxt.setColor(Color.WHITE);
        penTxt.setTextSize(20);
        float cms = showRange / 2;
        float minShowValue = centerValue - cms;
        float maxShowValue = centerValue + cms;
        // Range in tenths; it selects the tick step virtualPixsec, also in tenths. For showRange 8
        // this gives 80, so ticks every 5 tenths, count 16 and a label on every 4th: 2.0, 4.0 and
        // so on above the minimum.
        float tempVirtualValue = (maxShowValue - minShowValue) * 10;
        float virtualPixsec = 0F;
        int lineSpace = 0;
        if (tempVirtualValue <= 50f) {
            lineSpace = 4;
            virtualPixsec = 2.5F;
        }
        else if (tempVirtualValue > 50f && tempVirtualValue <= 100F) {
            lineSpace = 4;
            virtualPixsec = 5F;
        }
        else if (tempVirtualValue > 100f && tempVirtualValue <= 200F) {
            lineSpace = 5;
            virtualPixsec = 10F;
        }
        else if (tempVirtualValue > 200F) {
            lineSpace = 5;
            virtualPixsec = 20F;
        }
        // Pixels per tick: height 500, paddingUp 20, 80 tenths and 5-tenth ticks give 480*5/80 =
        // 30, so tick 16 lands on the bottom edge (20+16*30). A zero or negative showRange makes
        // count 0 or less, leaving only the minimum tick.
        float pixsec = ((height - paddingUp) * virtualPixsec) / tempVirtualValue;
        int count = (int)(tempVirtualValue / virtualPixsec);
        Paint.FontMetrics fontMetrics = penTxt.getFontMetrics();
        float fonthigh = fontMetrics.bottom - fontMetrics.top;
        // Moves the baseline so text is vertically centred on a tick's y. The minimum label is
        // drawn a further 8 px lower than the others.
        float fontOffset = fonthigh / 2 - fontMetrics.bottom;
        Bitmap bmpScl = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmpScl);
        String valueStr;
        if (alignLeft)
        {
        	cv.drawLine(0, paddingUp, 30, paddingUp, pen);
        	valueStr = NumberUtil.decimalPointStr(minShowValue, 1);
        	cv.drawText(valueStr, 35, paddingUp + fontOffset+8, penTxt);
        }
        else
        {
        	cv.drawLine(width, paddingUp, width-30, paddingUp, pen);
        	valueStr = NumberUtil.decimalPointStr(minShowValue, 1);
        	cv.drawText(valueStr, 0, paddingUp + fontOffset + 8, penTxt);
        }

        for (int j = 1; j <= count; j++) {
            
            if (j % lineSpace == 0) {
                if (alignLeft) {
                    float temp = j * pixsec + paddingUp;
                    cv.drawLine(0, temp, 30, temp, pen);
                    valueStr = NumberUtil.decimalPointStr(j * virtualPixsec / 10 + minShowValue, 1);
                    cv.drawText(valueStr, 35, temp + fontOffset, penTxt);
                }
                else {
                    float temp = j * pixsec + paddingUp;
                    cv.drawLine(width, temp, width-30, temp, pen);
                    valueStr = NumberUtil.decimalPointStr(j * virtualPixsec / 10 + minShowValue, 1);
                    cv.drawText(valueStr, 0, temp + fontOffset, penTxt);
                }
            }
            else {
            	 if (alignLeft) {
            		float temp = j * pixsec + paddingUp;
            		cv.drawLine(0, temp, 15, temp, pen);
            	}else{
            		float temp = j * pixsec + paddingUp;
            		cv.drawLine(width, temp, width-15, temp, pen);
            	}
            }
        }
        return bmpScl;
        
	}
	
    /**
     * Draws ticks up from the bottom edge, jumping k straight to the next tick's pixel. Setting k
     * = temp - 1 lets the loop's k++ land on temp, which is rounded to the nearest pixel by +0.5
     * and the cast. width*scale picks one of three spacings.
     */
    public final static Bitmap setTimeScale(int width, int height, float scale)
    {
        Paint pen = new Paint();
        pen.setColor(Color.WHITE);
        pen.setStrokeWidth(2);
        pen.setAntiAlias(true);
        pen.setFilterBitmap(true);
        Bitmap bmpScl = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmpScl);
        float msWH = width * scale;
        boolean isBig = false;
        int temp = 0;
        int count = 0;
        // Ticks every 40/scale px, e.g. 20 px at scale 2. Every 25th is 16 px tall, every other
        // 5th is 8 px and the rest are 5 px, starting with a 16 px tick at x=0.
        if (msWH <= 3000F)
        {
            isBig = true;
            for (int k = 0; k < width; k++)
            {
                if (count % 5 == 0)
                    isBig = true;
                if (isBig)
                {
                    if (count % 25 == 0)
                        cv.drawLine(k, height, k, height - 16, pen);
                    else
                        cv.drawLine(k, height, k, height - 8, pen);
                    isBig = false;
                }
                else
                {
                    cv.drawLine(k, height, k, height - 5, pen);
                }
                count++;
                temp = (int)(40 * count / scale + 0.5F);
                k = temp - 1;
            }
            return bmpScl;
        }
        int ms = 0;
        int be = 0;
        // Up to 10000 the spacing is 200/scale px with every 5th tick tall; above it, 500/scale px
        // with every 2nd tall. Tall ticks are 16 px and the others 8 px.
        if (msWH <= 10000F)
        {
            ms = 200;
            be = 5;
        }
        else
        {
            ms = 500;
            be = 2;
        }
        count = 0;
        for (int k = 0; k < width; k++)
        {
            if (count % be == 0)
                isBig = true;
            if (isBig)
            {
                cv.drawLine(k, height, k, height - 16, pen);
                isBig = false;
            }
            else
            {
                cv.drawLine(k, height, k, height - 8, pen);
            }
            count++;
            temp = (int)(ms * count / scale + 0.5F);
            k = temp - 1;
        }
        return bmpScl;
    }
    /**
     * Maps baseValue linearly from the range centerValue ± cms/2 onto y from baseLineY to h, then
     * fills a left-pointing triangle with its tip at x=10. For h 500, baseLineY 20, cms 10,
     * centerValue 5 and baseValue 2.5: 20 + 480*2.5/10 = 140.
     */
    public final static Bitmap setFocusPosition(int w, int h, float baseLineY, float baseValue, float cms, float centerValue) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        
        Path path = new Path();
        
        float showHeight = h - baseLineY;
        float screenLow = centerValue - cms / 2;
        float showOffset = baseValue - screenLow;
        float showBaseLineY = baseLineY + (showHeight * showOffset) / cms;
      	float x = 10f, triLen =10f;
        path.moveTo(x, showBaseLineY);
        path.lineTo(x + 10f, showBaseLineY - triLen);
        path.lineTo(x +10f, showBaseLineY + triLen);
        path.close(); 
        
        c.drawPath(path, paint);
        return bmp;
    }
    
    /**
     * Uses the same mapping as setFocusPosition, but puts the tip at x=20 with the base at x=10,
     * so the triangle points right.
     */
    public final static Bitmap setLeftFocusPosition(int w, int h, float baseLineY, float baseValue, float cms, float centerValue) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        
        Path path = new Path();
        
        float showHeight = h - baseLineY;
        float screenLow = centerValue - cms / 2;
        float showOffset = baseValue - screenLow;
        float showBaseLineY = baseLineY + (showHeight * showOffset) / cms;
      	float x = 20f, triLen =10f;
        path.moveTo(x, showBaseLineY);
        path.lineTo(x -10f, showBaseLineY - triLen);
        path.lineTo(x -10f, showBaseLineY + triLen);
        path.close(); 
        c.drawPath(path, paint);
        return bmp;
    }

	//画取样框
    public final static Bitmap setSampleView(int width, int height, float[] deatailPoint )
    {
        float xL = deatailPoint[0];
        float yt = deatailPoint[1];
        float radius_ins = deatailPoint[2];
        float radius_out = deatailPoint[3];
        float offsetDeg = deatailPoint[4];
        float deg = deatailPoint[5];
        float upLineStartDeg = (float)(90-deg*180/Math.PI);
        float upLIneSwihsDeg = (float)(deg*180/Math.PI-offsetDeg*180/Math.PI);
        
        Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint pen = new Paint();
        pen = new Paint(Paint.ANTI_ALIAS_FLAG);  
        pen.setStyle(Paint.Style.STROKE);
        pen.setAntiAlias(true);
        pen.setColor(Color.GREEN);
        pen.setStrokeWidth(2);
        pen.setStyle(Paint.Style.STROKE);
        Canvas cv = new Canvas(bp);
        RectF oval = new RectF();
        oval.left = xL - radius_out;
        oval.top = yt - radius_out;
        oval.right = xL + radius_out;
        oval.bottom = yt + radius_out;
        // Outer and inner arcs share start and sweep; useCenter false draws only the curves, and
        // the two radial lines below close the sector.
        cv.drawArc(oval, upLineStartDeg, upLIneSwihsDeg, false, pen);
        oval = new RectF();
        oval.left = xL - radius_ins;
        oval.top = yt - radius_ins;
        oval.right = xL + radius_ins;
        oval.bottom = yt + radius_ins;
        cv.drawArc(oval, upLineStartDeg, upLIneSwihsDeg, false, pen);
        // 2*angle*PI/360 turns degrees back into radians; with y growing downward, cos and sin
        // give the same points drawArc uses, so each line joins the arc ends.
        cv.drawLine((float)(xL + radius_ins * Math.cos(2 * upLineStartDeg * Math.PI / 360)),
        		(float)(yt + radius_ins * Math.sin(2 * upLineStartDeg * Math.PI / 360)),
        		(float)(xL + radius_out * Math.cos(2 * upLineStartDeg * Math.PI / 360)),
        		(float)(yt + radius_out * Math.sin(2 * upLineStartDeg * Math.PI / 360)),
        		pen); 
        cv.drawLine((float)(xL + radius_ins * Math.cos(2 * (upLineStartDeg + upLIneSwihsDeg) * Math.PI / 360)),
        		(float)(yt + radius_ins * Math.sin(2 * (upLineStartDeg + upLIneSwihsDeg) * Math.PI / 360)),
        		(float)(xL + radius_out * Math.cos(2 * (upLineStartDeg + upLIneSwihsDeg) * Math.PI / 360)),
        		(float)(yt + radius_out * Math.sin(2 * (upLineStartDeg + upLIneSwihsDeg) * Math.PI / 360)),
        		pen);
        return bp;
    }
	    
    /**
     * Fills a fixed 100x100 panel with the manager's current values, each fetched with the key
     * "GEN", at fixed pixel positions for text size 18.
     */
    public static Bitmap getMiAndTiView(){
		int w = 100,h=100;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setTextSize(18);
		String miValue ="",tibValue="", frValue = "";
		miValue = BravolorMedicalAlgoManager.getInstance().getMiValue("GEN");
		tibValue = BravolorMedicalAlgoManager.getInstance().getTibValue("GEN");
		frValue = BravolorMedicalAlgoManager.getInstance().getFRValue("GEN");
		String modeST = BravolorMedicalAlgoManager.getInstance().getCurModeStatus().name();
		boolean freezeSt = BravolorMedicalAlgoManager.getInstance().isUnFreeze();
		Canvas c = new Canvas(bmp);
		c.drawText("Mi "+miValue, 10, 15, paint);
		c.drawText(" Ti "+tibValue, 55, 15, paint);
		c.drawText("FPS "+frValue, 10, 40, paint);
		// isUnFreeze true is printed as live, false as freeze, after the mode name.
		c.drawText(modeST+(freezeSt ? "  live":"  freeze"), 10, 65, paint);
		return bmp;
    }

}
