/*
 * Builds one drag shadow for a multi-item drag: up to four item thumbnails are stacked diagonally
 * on a nine-patch background, with a count badge at the top left whenever more than one item is
 * dragged. The constructor draws everything into a static bitmap and canvas, then
 * onProvideShadowMetrics sizes the shadow from that bitmap and onDrawShadow copies it out. Because
 * the bitmap is static, each new builder recycles the previous one, so only the latest builder's
 * shadow is valid.
 */
package com.dorvira.example.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.ViewMode;

import java.util.List;

class MultiDragShadowBuilder extends View.DragShadowBuilder {

    private static Bitmap dragBitmap;
    private static Canvas dragCanvas;

    public MultiDragShadowBuilder(Context context, List items, ViewMode viewMode) {
        // The list must be non-empty, and its elements must be ImageViews or null to pass the
        // casts below.
        super((View) items.get(0));

        Logger.debug("drag", "MultiDragShadowBuilder.");

        if (dragBitmap != null) {
            // Frees the previous drag's pixels before a new bitmap is allocated.
            dragBitmap.recycle();
            dragBitmap = null;
            dragCanvas = null;
        }

        int bg_size = (int) context.getResources().getDimension(R.dimen.drag_image_bg_size);
        int thumb_offset = (int) context.getResources().getDimension(R.dimen.drag_image_thumb_offset);
        int number_padding = (int) context.getResources().getDimension(R.dimen.drag_image_number_padding);
        int number_font_size = (int) context.getResources().getDimension(R.dimen.drag_image_number_font_size);

        int xOffset = 0;
        int yOffset = 0;
        int drawn = 0;

        for (int i = 0; i < items.size(); i++) {
            ImageView view = (ImageView) items.get(i);

            Bitmap bitmap = null;
            if (view != null) {
                // The drawing cache provides a snapshot of the view; a null snapshot skips that
                // item, and a skipped item does not count toward the four drawn.
                view.setDrawingCacheEnabled(true);
                bitmap = view.getDrawingCache();
            }

            if (bitmap != null) {
                // The canvas is sized once, from the first usable thumbnail, and later thumbnails
                // are drawn at offsets on it without resizing.
                if (dragBitmap == null) {
                    String text = String.valueOf(items.size());

                    Paint textPaint = new Paint();
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(number_font_size);
                    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL));

                    Rect bounds = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);

                    // Badge size is the text bounds plus padding on each side; half of it offsets
                    // the background, so the badge overlaps the background's top-left corner.
                    xOffset = bounds.width() + (number_padding * 2);
                    yOffset = bounds.height() + (number_padding * 2);

                    int maxCount = (items.size() > 5) ? 4 : items.size();
                    // Example: a 100x100 thumbnail, bg_size 8, a 30x20 badge, thumb_offset 6 and 3
                    // items give maxCount 3, width 100+16+15+18 = 149 and height 100+16+10+18 =
                    // 144; with 7 items maxCount is capped at 4.
                    int height = (bitmap.getHeight() + (bg_size * 2) + (yOffset / 2)) + (thumb_offset * maxCount);
                    int width = bitmap.getWidth() + (bg_size * 2) + (xOffset / 2) + (thumb_offset * maxCount);

                    dragBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    dragCanvas = new Canvas(dragBitmap);

                    NinePatchDrawable background = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.bg_drag_thumbnail);
                    if (background != null) {
                        background.setBounds(xOffset / 2, yOffset / 2, width, height);
                        background.draw(dragCanvas);
                    }

                    if (maxCount != 1) {
                        NinePatchDrawable numberbg = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.bg_drag_numberl);
                        if (numberbg != null) {
                            numberbg.setBounds(0, 0, xOffset, yOffset);
                            numberbg.draw(dragCanvas);
                        }

                        // The baseline sits at the text height plus padding, which places the
                        // digits inside the badge.
                        dragCanvas.drawText(text, number_padding, bounds.height() + number_padding, textPaint);
                    }
                }

                Paint paint = null;
                float alpha = view.getAlpha();
                // A paint is made only for a view that is not fully opaque; for example, alpha 0.5
                // becomes paint alpha 127.
                if (alpha != 1.0f) {
                    paint = new Paint();
                    paint.setAlpha((int) (255 * alpha));
                }
                // Each further thumbnail shifts right and down by thumb_offset; with the numbers
                // above, the third one (drawn 2) lands at x = 15+8+12 = 35.
                dragCanvas.drawBitmap(bitmap, xOffset / 2 + bg_size + (drawn * thumb_offset), yOffset / 2 + bg_size + (drawn * thumb_offset), paint);

                // max 4
                if (++drawn == 4) {
                    break;
                }
            }
        }
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {

        // Requires dragBitmap to have been built by the constructor from at least one snapshot.
        int width = dragBitmap.getWidth();
        int height = dragBitmap.getHeight();

        shadowSize.set(width, height);
        // The touch point sits at three quarters of each side; a 149x144 shadow gives (112, 108).
        shadowTouchPoint.set(width - (width / 4), height - (height / 4));
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        Logger.debug("dev", "onDrawShadow");
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, 0, null);
        }
    }
}
