/*
 * Wraps the Universal Image Loader singleton. init2 configures the global ImageLoader and builds
 * the shared rounded options, so it must run before any display or load call here. The display
 * helpers hand a usable url to ImageLoader; an empty url or the literal "null" instead sets a
 * placeholder resource directly. The option builders produce rounded, circular or custom
 * DisplayImageOptions; rounded ones are cached per placeholder id.
 */
package com.melnodex.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.duoduocartoon.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lib.common.core.text.StringUtils;

public class ImageLoaderHelper {

	/**
	 * Built lazily on the first getCircleOptions call and then reused.
	 */
	private static DisplayImageOptions circleOptions;
	/**
	 * Assigned only in init2, so it is null until init2 has run.
	 */
	private static DisplayImageOptions roundedOptions;
	private static final int THREAD_POOL_SIZE = 3;
	private static final int MEMORY_CACHE_SIZE = 10485760;//10M
	/**
	 * Rounded options keyed by placeholder drawable id, so each id gets one options instance.
	 */
	private static SparseArray<DisplayImageOptions> roundedOptionsCache=new SparseArray<DisplayImageOptions>();

	/**
	 * A listener whose callbacks all do nothing, for callers that must pass a listener but ignore
	 * the events.
	 */
	public static class EmptyImageLoadingListener implements ImageLoadingListener
	{
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	/**
	 * Uses the shared roundedOptions, which are null if init2 has not run yet.
	 */
	public static void displayImage5(String url, ImageView holder) {

		displayImageWithOptions(url, holder, roundedOptions, R.drawable.default_story);
	}

	/**
	 * resId serves twice: as the loading and empty-uri image in the cached options, and as the
	 * image set directly when the url is unusable.
	 */
	public static void displayImage4(String url, ImageView holder, int resId)
	{
		displayImageWithOptions(url, holder, getRoundedOptions(resId),resId);
	}
	public static void displayImage3(String url, ImageView holder,
			DisplayImageOptions options) {
		displayImageWithOptions(url, holder, options, R.drawable.default_story);

	}
	/**
	 * A null holder returns without doing anything. In the fallback branch ImageLoader is never
	 * called, so the options have no effect there.
	 */
	public static void displayImageWithOptions(String url, ImageView holder,
			DisplayImageOptions options,int emptyIconRid) {
		if (null == holder) {
			return;
		}
		// a literal "null" url is treated as empty
		if (!StringUtils.isEmpty(url)&&!"null".equals(url)) {
			ImageLoader.getInstance().displayImage(url, holder, options);

		} else {
			holder.setImageResource(emptyIconRid);
		}

	}
	/**
	 * The same as displayImageWithOptions, except that the listener is passed to ImageLoader. When
	 * the url is unusable, the listener receives no callback.
	 */
	public static void displayImageWithListener(String url, ImageView holder,
                                                DisplayImageOptions options, int emptyIconRid,
                                                ImageLoadingListener imageLoadingListener) {
		if (null == holder) {
			return;
		}
		if (!StringUtils.isEmpty(url)&&!"null".equals(url)) {
			ImageLoader.getInstance().displayImage(url, holder, options, imageLoadingListener);

		} else {
			holder.setImageResource(emptyIconRid);
		}

	}

	public static void displayImage2(String url, ImageView holder,
									 ImageLoadingListener imageLoadingListener) {
		displayImageWithListener(url, holder, roundedOptions, R.drawable.default_story,imageLoadingListener);
	}

	/**
	 * A white 5.0f-width border around a circular crop. The same head placeholder covers loading,
	 * an empty uri and failure.
	 */
	public static DisplayImageOptions getCircleOptions()
	{
		if (circleOptions == null)
		{
			circleOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.head_place_holder)
					.showImageForEmptyUri(R.mipmap.head_place_holder)
					.showImageOnFail(R.mipmap.head_place_holder)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE),
							5.0f)).build();

		}
		return circleOptions;

	}

	/**
	 * Unlike the other helpers this is an instance method. It shares the cache entry for
	 * default_story with getRoundedOptions.
	 */
	public DisplayImageOptions getDefaultOptions()
	{
		return getRoundedOptions(R.drawable.default_story);
	}

	/**
	 * The first call for an id builds and appends an entry, and later calls return that same
	 * instance. The corners are rounded with radius 8, and no failure image is set.
	 */
	public static DisplayImageOptions getRoundedOptions(int imgId) {
		if(roundedOptionsCache.get(imgId)!=null)
            return roundedOptionsCache.get(imgId);

		DisplayImageOptions options= new DisplayImageOptions.Builder()
				.showImageForEmptyUri(imgId)
				.showImageOnLoading(imgId)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(8))
				.cacheOnDisk(true)
				.build();
		roundedOptionsCache.append(imgId, options);
		return options;
	}

	public static DisplayImageOptions buildOptions(int drawableId, int round)
	{
		return buildOptions(drawableId,round,true,true);
	}
	/**
	 * Not cached; each call builds a new instance. Only the sign of round matters: round 3 and
	 * round 20 both give the radius-8 displayer, and 0 or a negative value leaves the default
	 * displayer. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	public static DisplayImageOptions buildOptions(int drawableId, int round, boolean bOnDisk,boolean bInMem) {
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder  builder = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(drawableId)
				.showImageOnLoading(drawableId)
				;
		if (round>0){
			builder.displayer(new RoundedBitmapDisplayer(8));
		}
		builder.cacheOnDisk(bOnDisk);
		builder.cacheInMemory(bInMem);

		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options=builder.build();
		return options;
	}

	/**
	 * Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) and a 10485760-byte memory
	 * cache. Only one size per uri is kept in memory. Disk files are named by MD5, and LIFO order
	 * serves the newest requests first.
	 */
	public static void init2(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(THREAD_POOL_SIZE)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(MEMORY_CACHE_SIZE)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

		roundedOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_story)
				.showImageOnLoading(R.drawable.default_story).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(8)).cacheOnDisk(true)
				.build();
	}

	public static void loadImage3(String picId) {
		loadImage2(picId, null);
	}

	/**
	 * Loads into the caches without a view. An empty picId is skipped, and loadImage3 passes a
	 * null listener.
	 */
	public static void loadImage2(String picId, ImageLoadingListener listener) {
		if (!StringUtils.isEmpty(picId)) {
			ImageLoader.getInstance().loadImage(picId, listener);
		}
	}

	/**
	 * New load-and-display tasks wait until resumeLoading is called.
	 */
	public static void pauseLoading()
	{
		ImageLoader.getInstance().pause();

	}
	public static void resumeLoading()
	{
		ImageLoader.getInstance().resume();
	}

}
