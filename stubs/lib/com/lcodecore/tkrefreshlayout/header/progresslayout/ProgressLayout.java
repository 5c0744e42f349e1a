/*
 * Stand-in for ProgressLayout of the TwinklingRefreshLayout library
 * (com.lcodecore.tkrefreshlayout.header.progresslayout, not served by any registry): the refresh
 * header, a spinner that grows with the pull and spins in the colour scheme while refreshing.
 */
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressLayout extends FrameLayout {

    private final ProgressBar spinner;
    private int[] colors = new int[0];
    private int colorIndex;

    public ProgressLayout(Context context) {
        super(context);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** Colours the spinner takes in turn, one per refresh. */
    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getContext().getResources().getColor(colorResIds[i]);
        }
        colorIndex = 0;
        applyColor();
    }

    private void applyColor() {
        if (colors.length > 0) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[colorIndex % colors.length]));
        }
    }

    /** Called by the layout while pulling; fraction 1 is the refresh threshold. */
    public void onPulling(float fraction) {
        float f = Math.min(1f, fraction);
        spinner.setScaleX(f);
        spinner.setScaleY(f);
        spinner.setAlpha(f);
    }

    public void startAnim() {
        spinner.setScaleX(1f);
        spinner.setScaleY(1f);
        spinner.setAlpha(1f);
    }

    public void reset() {
        colorIndex++;
        applyColor();
        onPulling(0f);
    }
}
