/*
 * Draws a bitmap inside a circle by painting the circle with a BitmapShader. onBoundsChange
 * rebuilds the shader's matrix so the bitmap is scaled to cover the bounds and centred on them.
 * draw() then fills the largest circle that fits the bounds with that shader. Alpha and colour
 * filter are passed to the paint.
 */
package com.pelvolix.privatetalk.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle (centre crop), sized like the bitmap.
 */
public class CircleBitmapDrawable extends Drawable {
	private final Bitmap bitmap;
	private final BitmapShader shader;
	private final Paint paint;
	private final Matrix matrix = new Matrix();

	public CircleBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		// CLAMP repeats the edge pixels, but the circle never reaches them because the scaled
		// bitmap covers the bounds.
		this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Scale the bitmap so it covers the bounds, centred.
		float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		// Centres the scaled image; in the example the x offset is left + (80 - 160) / 2 = left -
		// 40 and the y offset is top + 0.
		matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
				bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Radius of the largest circle that fits; with non-square bounds the extra length on the
		// longer side stays empty.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because pixels outside the circle are not drawn.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}
}
