/*
 * Glide transformation that first center-crops a bitmap to the requested size through CenterCrop,
 * then redraws it with rounded corners whose radius is fixed per instance in pixels.
 */
package com.melnodex.duoduocartoon.utils.rounded;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornerTransform extends CenterCrop
{
	
	public RoundedCornerTransform()
	{
		this(4);
	}  

	
	/**
	 * @param radiusDP 圆角半径
	 */
	  public RoundedCornerTransform(int radiusDP) {
	    super();
	    // Converts dp to pixels with the system display density, e.g. 4 dp at density 2.0 gives an
	    // 8 px radius; the field initializer below runs right after super(), before this line, so
	    // this value is the one kept.
	    radius = radiusDP * Resources.getSystem().getDisplayMetrics().density;
	  }

	/**
	 * The radius in pixels, held by each instance.
	 */
	private float radius = 0;

	/**
	 * @param pool
	 * @param toTransform
	 * @return 返回带圆角的bitmap
	 */
	private Bitmap roundCorners(BitmapPool pool, Bitmap toTransform)
	{

		if (toTransform == null)
		{
			return null;
		}

		// 从回收池获取 bitmap
		Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
		// Falls back to a new ARGB_8888 bitmap of the same size when the pool yields none.
		if (result == null)
		{
			result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
		}

		// 开始画图，画成一个圆角的形状
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		RectF rect = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		return result;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest)
	{}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int w, int h)
	{
		// Cropping runs first so the corners are rounded on the final w x h bitmap rather than on
		// the source.
		Bitmap bm = super.transform(pool, toTransform, w, h);
		bm = roundCorners(pool, bm);
		return bm;
	}
}
