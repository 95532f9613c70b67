/*
 * An immutable set of image-loading preferences that an ImageEngine such as GlideImageLoader reads
 * through getters. Instances come only from the nested Builder. The private constructor copies
 * each Builder field, so the Builder's defaults, not the initializers on the outer fields, decide
 * what an unset option holds.
 */
package com.melnodex.duoduocartoon.utils.image;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

public class ImageOptions {

    private boolean skipMemoryCache = false;

    private int roundRadius;

    /**
     * The Builder's value, whose default is false, always replaces this. animate and dontAnimate
     * are separate flags, and GlideImageLoader reads only dontAnimate.
     */
    private boolean animate = true;
    private boolean dontAnimate = false;

    private CacheStrategy diskCacheStrategy = CacheStrategy.DEFAULT;

    private boolean centerCrop = false;

    private Size size;

    /**
     * From the Builder these default to -1, meaning unset, since GlideImageLoader applies an id
     * only when it is above 0.
     */
    private int placeholderRes;
    private int errorRes;

    private int quality;
    private boolean circleCrop = false;

    public int getQuality() {
        return quality;
    }

    public CacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public Size getSize() {
        return size;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }


    public boolean isCircleCrop() {
        return circleCrop;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public enum CacheStrategy {
        All,NONE,SOURCE,RESULT,DEFAULT
    }

    private ImageOptions(Builder builder) {
        skipMemoryCache = builder.skipMemoryCache;
        errorRes = builder.errorRes;
        placeholderRes = builder.placeholderRes;
        size = builder.size;
        animate = builder.animate;
        dontAnimate = builder.dontAnimate;
        diskCacheStrategy = builder.diskCacheStrategy;
        centerCrop = builder.centerCrop;
        circleCrop = builder.circleCrop;
        quality = builder.quality;
        roundRadius = builder.roundRadius;
    }

    public static final class Builder{

        private boolean skipMemoryCache = false;

        private CacheStrategy diskCacheStrategy = CacheStrategy.DEFAULT;
        private Size size;
        private boolean centerCrop = false;

        private int placeholderRes = -1;
        private int errorRes = -1;

        private boolean animate = false;
        private boolean dontAnimate = false;

        private int quality = 15;

        /**
         * 0 means no rounding; GlideImageLoader rounds only when the radius is above 0 and circle
         * crop is off.
         */
        private int roundRadius = 0;

        private boolean circleCrop = false;

        public Builder() {
        }

        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public Builder setQuality(@IntRange(from = 0) int quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Each build() makes a new ImageOptions from the current Builder values, so one Builder
         * can produce several instances.
         */
        public ImageOptions build(){
            return new ImageOptions(this);
        }

        public Builder setDiskCacheStrategy(CacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        /**
         * The radius is in dp; RoundedCornersTransformation turns it into pixels.
         */
        public Builder setRoundRadius(int roundRadius) {
            this.roundRadius = roundRadius;
            return this;
        }

        /**
         * This only turns circle crop on; no setter on this Builder turns it back off.
         */
        public Builder setCircleCrop() {
            this.circleCrop = true;
            return this;
        }

        public Builder setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public Builder setDontAnimate(boolean dontAnimate) {
            this.dontAnimate = dontAnimate;
            return this;
        }

        /**
         * Each call replaces the earlier Size, and neither value is checked.
         */
        public Builder setSize(int width, int height) {
            this.size = new Size(width, height);
            return this;
        }

        public Builder setPlaceholderRes(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

    }

    /**
     * A plain width and height pair; zero or negative values are kept as given.
     */
    public static final class Size{
        private int width = 0;
        private int height = 0;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
