/*
 * ImageView that draws an optional overlay drawable, centered and at its intrinsic size, on top of
 * its image. The overlay bounds are worked out lazily in onDraw and again after a size change or a
 * new overlay, both of which empty the cached rectangle.
 */
package com.pelbetor.unziptoolextrator.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GalleryPickerItem extends ImageView {
   private Rect bounds = new Rect();
   private Drawable overlay;

   public GalleryPickerItem(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public GalleryPickerItem(Context context) {
      this(context, (AttributeSet)null);
   }

   public GalleryPickerItem(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   protected boolean verifyDrawable(Drawable dr) {
      // Lets the overlay schedule invalidations and animations on this view.
      return super.verifyDrawable(dr) || dr == this.overlay;
   }

   protected void drawableStateChanged() {
      super.drawableStateChanged();
   }

   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      Rect r = this.bounds;
      // An empty rect marks the overlay bounds as stale.
      if(r.isEmpty()) {
         int width = this.getWidth();
         int height = this.getHeight();
         r.set(0, 0, width, height);
         if(this.overlay != null) {
            // For example, a 100×80 view with a 40×20 overlay gives left 30 and top 30, so the
            // bounds are 30,30 to 70,50.
            int left = (width - this.overlay.getIntrinsicWidth()) / 2;
            int top = (height - this.overlay.getIntrinsicHeight()) / 2;
            this.overlay.setBounds(left, top, left + this.overlay.getIntrinsicWidth(), top + this.overlay.getIntrinsicHeight());
         }
      }

      if(this.overlay != null) {
         this.overlay.draw(canvas);
      }

   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      this.bounds.setEmpty();
   }

   public void setOverlay(int resId) {
      // An id of zero or less removes the overlay.
      if(resId > 0) {
         this.overlay = this.getResources().getDrawable(resId);
         this.bounds.setEmpty();
      } else {
         this.overlay = null;
      }

   }
}
