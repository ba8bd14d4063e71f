/*
 * Holds one falling heart: its own copy of the owner's heart image, a position and a fixed
 * per-tick velocity. ProposeView calls move each tick, reads getY to decide removal, calls draw,
 * and calls recycle once the heart has left the view.
 */
package com.pelbetor.unziptoolextrator.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class HeartParticle
{
	private Bitmap bitmap;
	 float x;
	private float y;
	final ProposeView owner;
	private float velocityX;
	private float velocityY;

	public HeartParticle(ProposeView view, float x,
			float y, float velocityX, float velocityY, int alphaOffset)
	{
		this.owner = view;
		this.x = x;
		this.y = y;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		this.bitmap = Bitmap.createBitmap(view.heartBitmap
				.getWidth(), view.heartBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(this.bitmap);
		Paint paint = new Paint();
		// alphaOffset is subtracted from full opacity; with ProposeView's defaults it is 0 to 49,
		// giving alpha 206 to 255.
		paint.setAlpha(255 - alphaOffset);
		canvas.drawBitmap(view.heartBitmap, 0.0f, 0.0f,
				paint);
	}

	public void draw(Canvas canvas)
	{
		if ((this.bitmap != null) && (!(this.bitmap.isRecycled())))
			canvas.drawBitmap(this.bitmap, this.x - this.owner.bitmapWidth
					/ 2, this.y - this.owner.bitmapHeight / 2, null);
	}

	public float getY()
	{
		return this.y;
	}

	public void recycle()
	{
		// Call only once: a second call finds bitmap null and throws.
		this.bitmap.recycle();
		this.bitmap = null;
	}

	public void move()
	{
		this.x = (this.x + this.velocityX);
		this.y = (this.y + this.velocityY);
	}
}
