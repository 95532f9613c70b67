/*
 * Plays one of four short entrance or attention animations on an ad view. It tracks the last one
 * started in static fields so cancelAnimation can stop it and restore the view.
 * playRandomAnimation picks the animation id at random from the ids configured in
 * AppConfig.VBANNER. AdController calls cancelAnimation when it hides the strip or the bottom
 * banner is shown. The static state is shared by every caller.
 */
package com.melnodex.video.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duoduocartoon.adconfig.AppConfig;

import java.util.ArrayList;
import java.util.Random;

public class BannerAnimations {
    public static final int BANNER_ANIM_1 = 1;
    public static final int BANNER_ANIM_2 = 2;
    public static final int BANNER_ANIM_3 = 3;
    public static final int BANNER_ANIM_4 = 4;

    /**
     * Last animated view and its animator; each play overwrites them, so cancelAnimation acts only
     * on the most recent one.
     */
    private static View animatedView;
    private static Animator currentAnimator;

    public static ArrayList<Integer> BANNER_ANIMS = new ArrayList<>();

    static {
        BANNER_ANIMS.add(BANNER_ANIM_1);
        BANNER_ANIMS.add(BANNER_ANIM_2);
        BANNER_ANIMS.add(BANNER_ANIM_3);
        BANNER_ANIMS.add(BANNER_ANIM_4);
    }

    // Slide in from left to right
    private static void slideInFromLeft(ViewGroup view) {
        // Skips null, non-visible or empty containers. The first child starts one full width to
        // the left and slides to 0 over 2000 ms.
        if (null == view || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getChildCount() == 0) {
            return;
        }
        View child = view.getChildAt(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationX", -child.getWidth(), 0);
        animator.setDuration(2000);
        animator.start();
        currentAnimator = animator;
        animatedView = child;
    }

    // Slide in from top to bottom
    private static void slideInFromTop(ViewGroup view) {
        // Same as the left slide but vertical: over 600 ms, from one child height above.
        if (null == view || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getChildCount() == 0) {
            return;
        }
        View child = view.getChildAt(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", -child.getHeight(), 0);
        animator.setDuration(600);
        animator.start();
        currentAnimator = animator;
        animatedView = child;
    }

    // Fade in
    private static void fadeIn(View view) {
        if (null == view || view.getVisibility() != View.VISIBLE) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(2000);
        animator.start();
        currentAnimator = animator;
        animatedView = view;
    }

    // Shrink, shake while enlarged, then restore
    private static void playPulse(View view) {
        // Three stages in sequence, 1800 ms in all. First it shrinks to 0.95 with a -2 degree tilt
        // (300 ms). Then it grows to 1.2 while rotation swings through 11 keyframes about 120 ms
        // apart (1200 ms). Finally it returns to scale 1 and 0 degrees (300 ms).
        if (null == view || view.getVisibility() != View.VISIBLE) {
            return;
        }
        ObjectAnimator preAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f),
                PropertyValuesHolder.ofFloat("rotation", 0f, -2f));
        preAnim.setDuration(300);

        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("rotation", -2f, 0f, 5f, 0f, -5f, 0f, 5f, 0f, -5f, 0f, 2f),
                PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f));
        anim1.setDuration(1200);

        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("rotation", 2f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f));
        anim2.setDuration(300);
        AnimatorSet otherAnims = new AnimatorSet();
        otherAnims.playSequentially(preAnim, anim1, anim2);
        otherAnims.start();
        currentAnimator = otherAnims;
        animatedView = view;
    }

    /**
     * Resets every property the animations touch, so a view cancelled midway returns to rest;
     * clearing the fields makes a second call a no-op.
     */
    public static void cancelAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (null != animatedView) {
            animatedView.setScaleX(1f);
            animatedView.setScaleY(1f);
            animatedView.setRotation(0f);
            animatedView.setTranslationX(0);
            animatedView.setTranslationY(0);
            animatedView.setAlpha(1f);
        }
        animatedView = null;
        currentAnimator = null;
    }

    /**
     * The choice is uniform over the configured list, which may repeat ids. An empty list returns
     * 0 and plays nothing; an unknown id also plays nothing but is still returned. Fade and pulse
     * act on anchorView itself, the slides on its first child.
     */
    public static int playRandomAnimation(ViewGroup anchorView) {
        int count = AppConfig.VBANNER.getBannerAnims().size();
        if (count <= 0) {
            return 0;
        }
        Random random = new Random();
        int index = random.nextInt(count);
        int animType = AppConfig.VBANNER.getBannerAnims().get(index);
        switch (animType) {
            case BANNER_ANIM_1:
                slideInFromLeft(anchorView);
                break;
            case BANNER_ANIM_2:
                slideInFromTop(anchorView);
                break;
            case BANNER_ANIM_3:
                fadeIn(anchorView);
                break;
            case BANNER_ANIM_4:
                playPulse(anchorView);
                break;
            default:
                break;
        }
        return animType;
    }

}
