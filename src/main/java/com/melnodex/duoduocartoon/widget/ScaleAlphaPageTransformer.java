/*
 * Page transition that shrinks and fades pages as they move off centre. At position 0 a page is
 * full size and opaque, at ±0.5 it is scaled to 0.75 with alpha 0.65, and at ±1 it is scaled to
 * 0.5 with alpha 0.3. Pages beyond ±1 keep whatever values they last received.
 */
package com.melnodex.duoduocartoon.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        if (position < -1){ // [-Infinity,-1)
            // 不进行动画
        } else if (position <= 0){ // [-1,0]
            page.setScaleX((float) (1+0.5*position));
            page.setScaleY((float) (1+0.5*position));
            page.setAlpha((float) (1+0.7*position));
        } else if (position <= 1){// (0,1]
            page.setScaleX((float) (1-0.5*position));
            page.setScaleY((float) (1-0.5*position));
            page.setAlpha((float) (1-0.7*position));
        }
    }
}
