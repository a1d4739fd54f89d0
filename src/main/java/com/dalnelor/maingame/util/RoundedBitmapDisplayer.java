/*
 * Shows images loaded by Universal Image Loader as an ellipse inscribed in the view's bounds, so a
 * square view gives a circle.
 */
package com.dalnelor.maingame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
			com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {

		// The base class's cornerRadius is passed as the crop margin, not as a radius; the shape
		// comes from draw.
		imageAware.setImageDrawable(new RoundedDrawable(bitmap,
				cornerRadius));
	}

	public static class RoundedDrawable extends Drawable {

		private final int margin;

		private final RectF bounds = new RectF();
		private RectF imageRect;
		private final BitmapShader shader;
		private final Paint paint;

		public RoundedDrawable(Bitmap bitmap, int margin) {

			// The drawable's own inset is always zero; the argument only crops the bitmap.
			this.margin = 0;

			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

			// Area left after cropping margin pixels from each side: a 100x80 bitmap with margin
			// 10 gives (10,10,90,70), an 80x60 area.
			imageRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {

			super.onBoundsChange(bounds);

			this.bounds.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

			Matrix matrix = new Matrix();
			// FILL scales each axis on its own, so that 80x60 area in 40x40 bounds shrinks by 0.5
			// across and about 0.67 down, stretching the image.
			matrix.setRectToRect(imageRect, this.bounds, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			// Radii of half the width and height make the rounded rectangle an ellipse; until
			// onBoundsChange runs, bounds is empty and nothing shows.
			canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.height() / 2, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

	}

}
