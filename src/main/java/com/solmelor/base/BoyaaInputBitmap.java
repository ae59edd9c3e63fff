/*
 * Drawable that stretches one asset image over its bounds, shifted by a fixed offset, used as an
 * input dialog background. The bitmap is decoded once in the constructor; if decoding gives null,
 * draw paints nothing. Alpha and colour filter go to the shared Paint.
 */
package com.solmelor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 输入框背景：把assets中的图片画满Drawable的范围，整体偏移(x, y)。
 */
public class BoyaaInputBitmap extends Drawable {
	private final Bitmap bitmap;
	private final int x;
	private final int y;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BoyaaInputBitmap(Context context, int x, int y, String assetPath) {
		this.x = x;
		this.y = y;
		bitmap = JSONParseLayout.getImageFromAssetsFile(context, assetPath);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		// The bounds are copied so that the offset does not move the drawable's own bounds; bounds
		// (0,0,100,40) with x=5 and y=-2 draw at (5,-2,105,38).
		Rect area = new Rect(getBounds());
		area.offset(x, y);
		canvas.drawBitmap(bitmap, null, area, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
