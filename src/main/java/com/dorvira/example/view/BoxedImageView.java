/*
 * Draws the image and then outlines the whole view with a rectangle: a 4 px white stroke when
 * boxed is set, otherwise a 2 px stroke in a resource color. setBoxed stores the flag and
 * invalidates the view, so the next onDraw picks the matching paint. Both paints are built once by
 * initPaints, which every constructor calls.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.R;

public class BoxedImageView extends ImageView {
	private Paint boxedPaint;
	private Paint borderPaint;
	private boolean boxed;

	public BoxedImageView(Context context) {
		super(context);
		initPaints();
	}

	public BoxedImageView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public BoxedImageView(Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		boxedPaint = new Paint();
		boxedPaint.setColor(Color.WHITE);
		boxedPaint.setStrokeWidth(4);
		boxedPaint.setStyle(Style.STROKE);

		borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(
				R.color.slide_image_viwer_thumb_border));
		borderPaint.setStrokeWidth(2);
		borderPaint.setStyle(Style.STROKE);
	}

	public void setBoxed(final boolean boxed) {
		this.boxed = boxed;
		this.invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// The image is drawn first so the outline lands on top of it.
		super.onDraw(canvas);
		if (boxed) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), boxedPaint);
		} else {
			canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
		}
	}
}
