/*
 * A full-screen image pager with a thumbnail strip, pinch zoom and drag panning; subclasses
 * provide items, loading and caching through the abstract hooks. onCreate asks the subclass for
 * the starting index. It then sizes per-position lists of page holders, bitmaps and lazily made
 * zoom states to the item count, and posts setup of the first page. A page change reapplies the
 * leaving page's zoom, keeps the new page's thumbnail in view and moves the highlight box. Touches
 * feed the gesture and scale detectors, and one-finger moves pan a zoomed image. On release
 * settleZoom animates offsets back inside the view edges or resets the zoom.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.BaseActivity;
import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.view.BoxedImageView;
import com.dorvira.example.view.OnThumbnailClickListener;
import com.dorvira.example.view.ThumbnailSliderAdapter;
import com.dorvira.example.view.ThumnailSlider;

import java.util.ArrayList;

public abstract class ImageViewerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener, OnThumbnailClickListener {
    /**
     * Static and shared by every instance. computeFitTransform leaves the placeholder unscaled,
     * onDestroy never caches it, and onCreate clears both fields.
     */
    static Bitmap placeholderBitmap;
    static Bitmap errorBitmap;

    ViewPager viewPager;
    boolean destroyed;

    ImagePagerAdapter pagerAdapter;
    /**
     * One slot per item, indexed by page position and null until a bitmap is set.
     */
    ArrayList<Bitmap> bitmaps;

    private ThumbnailSliderAdapter thumbnailAdapter;
    ThumnailSlider thumbnailSlider;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * One entry per item at creation time, each made on first use by getZoomState.
     */
    private TransformationInfo[] zoomStates;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * The view size used by all zoom and pan math; applyZoomMatrix sets the pivots to half of
     * each.
     */
    float viewWidth;
    float viewHeight;

    /**
     * While true, onTouch still feeds both detectors but skips its own panning.
     */
    boolean interactionLocked;
    int currentPosition;

    /**
     * Makes the first out-of-view selection jump the strip; later ones scroll it.
     */
    private boolean firstShow;
    protected ArrayList<PageViewHolder> items;
    /**
     * Latest ViewPager scroll state; pinch events reach the scale detector only while it is idle.
     */
    private int scrollState;

    boolean controlsVisible;
    long lastInteractionTime;

    /**
     * Set by settleZoom; a new touch while animating is set tries to cancel it.
     */
    AnimationRunnable pendingAnimation;
    boolean animating;

    /**
     * Default does nothing; subclasses override it to stop loading a page's image.
     */
    protected void unloadImage(int position) {
    }

    protected void updateContentDescription(ImageView image, int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is set.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        
        setContentView(R.layout.activity_imageviewer);

        firstShow = true;

        this.scaleDetector = new ScaleGestureDetector(this, new ImageScaleListener(this));
        this.gestureDetector = new GestureDetector(this, new ImageGestureListener(this));

        this.viewPager = (ViewPager) findViewById(R.id.imagePager);
        this.thumbnailSlider = (ThumnailSlider) findViewById(R.id.thumnailSlider);

        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setPageMargin(100);

        // The subclass reads its items here, so getItemCount is only meaningful after this call.
        int currentIndex = this.readIntentExtras(savedInstanceState);
        int numItems = getItemCount();

        this.pagerAdapter = new ImagePagerAdapter(this);

        this.viewPager.setOnPageChangeListener(this);
        this.zoomStates = new TransformationInfo[numItems];
        this.items = new ArrayList(numItems);
        this.bitmaps = new ArrayList(numItems);

        // Filling with nulls lets set and get by position work for every index before any page has
        // loaded.
        for (int i = 0; i < numItems; ++i) {
            items.add(null);
            bitmaps.add(null);
        }

        this.viewPager.setOnTouchListener(this);

        this.thumbnailAdapter = new ThumbnailAdapter(this);
        this.thumbnailSlider.setAdapter(this.thumbnailAdapter);
        this.thumbnailSlider.setThumnailClickListener(this);

        // A restored position overrides the intent's index; on a fresh launch -1 maps to 0.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentPosition");
        } else {
            if (currentIndex == -1)
            {
                currentIndex = 0;
            }
        }

        // Position 0 is selected directly here; every index, 0 included, is also handed to the
        // posted runnable, which runs later on the UI thread.
        if (currentIndex == 0) {
            this.onPageSelected(0);
        }
        this.viewPager.post(new ImageSetupRunnable(this, currentIndex));

        // Shows the action bar and schedules auto-hide, but the strip is then set invisible, so it
        // appears only on a later reveal.
        this.showControls();
        thumbnailSlider.setVisibility(View.INVISIBLE);

        placeholderBitmap = null;
        errorBitmap = null;
    }

    protected abstract void loadImageScaled(int position, int maxWidth, int maxHeight, ThumbnailCallback callback);

    protected abstract void cacheBitmap(int position, Bitmap bitmap);

    protected abstract int readIntentExtras(Bundle savedInstanceState);

    protected abstract void loadImage(int position, ThumbnailCallback callback);

    protected abstract void uncacheBitmap(int position, Bitmap bitmap);

    protected abstract int getItemCount();

    protected abstract void removeItem(int position);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        this.scrollState = state;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentPosition still holds the page being left. Its zoom state is updated against the
        // view size and its bitmap and reapplied before the index moves on.
        if (bitmaps.get(currentPosition) != null && items.get(currentPosition) != null) {
            TransformationInfo info = this.getZoomState(currentPosition);
            info.update(this.viewWidth, this.viewHeight, (Bitmap) bitmaps.get(currentPosition));

            this.applyZoomMatrix(((PageViewHolder) items.get(currentPosition)).image, info);
        }
        int firstVisible = thumbnailSlider.getCurrentPos();

        // Example: a strip showing 5 columns from position 10 covers 10 to 14, so selecting 15
        // moves it. The first such move jumps, and later ones scroll.
        if (position < firstVisible || position >= (firstVisible + thumbnailSlider.getNumColumns())) {
            if (firstShow) {
                firstShow = false;
                thumbnailSlider.jumpToPosition(position);
            } else {
                thumbnailSlider.scrollToPosition(position);
            }
        }

        thumbnailSlider.setFocusedPosition(position);
        // Must run before currentPosition is overwritten, so the old thumbnail can lose its box.
        setBoxedState(currentPosition, position);
        currentPosition = position;
        onSelect(position);
    }

    /**
     * Called after a page becomes the current one. Subclasses show the page's details.
     */
    public void onSelect(int position) {
    }

    TransformationInfo getZoomState(int position) {
        // Lazy creation means an in-range position never gets null.
        if (this.zoomStates[position] == null) {
            this.zoomStates[position] = new TransformationInfo();
        }

        return this.zoomStates[position];
    }

    public boolean removeImage(int position) {

        boolean removed = false;
        if (position >= 0 && position < getItemCount()) {
            removed = true;
            // Both adapters are detached while the subclass shortens its list, then reattached so
            // they rebuild from the new count.
            this.viewPager.setAdapter(null);
            this.thumbnailSlider.setAdapter(null);

            this.removeItem(position);

            this.viewPager.setAdapter(this.pagerAdapter);
            this.thumbnailSlider.setAdapter(this.thumbnailAdapter);

            // Removing the last item selects the new last one: with 5 items, removing 4 leaves a
            // count of 4, so 3 is selected. Emptying the list gives -1, and nothing is selected.
            if (position == this.pagerAdapter.getCount()) {
                --position;
            }

            if (position >= 0) {
                this.onPageSelected(position);
                this.viewPager.post(new ScrollRunnable(this, position));
            }

        }

        return removed;
    }

    private void setBoxedState(int oPos, int nPos) {
        BoxedImageView oView = thumbnailSlider.getThumbnailView(oPos);
        BoxedImageView nView = thumbnailSlider.getThumbnailView(nPos);
        if (nView != null) {
            nView.setBoxed(true);
        }

        // When both positions are equal only the box is set, so reselecting a page keeps it boxed.
        if (oView != null && oPos != nPos) {
            oView.setBoxed(false);
        }
    }

    @Override
    public void onThumbnailClick(ThumnailSlider view, ImageView source, int pos) {
        // Jumps without animation; the pager then reports onPageSelected if the item changed.
        this.viewPager.setCurrentItem(pos, false);
    }

    @Override
    protected void onDestroy() {
        thumbnailSlider.release();

        super.onDestroy();
        this.destroyed = true;
        // Each loaded bitmap except the placeholder is handed to the subclass's cacheBitmap.
        for (int idx = 0; idx < this.bitmaps.size(); ++idx) {
            if (this.bitmaps.get(idx) != null && this.bitmaps.get(idx) != placeholderBitmap) {
                this.cacheBitmap(idx, (Bitmap) this.bitmaps.get(idx));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean handle = true;

        // A touch during an animation first tries to cancel it. If cancel fails, the event is
        // consumed here and nothing else sees it.
        if (animating && pendingAnimation != null) {
            pendingAnimation = pendingAnimation.cancel() ? null : pendingAnimation;

            if (pendingAnimation != null) {
                return handle;
            }
        }

        this.gestureDetector.onTouchEvent(event);
        int pointerIndex = event.getActionIndex();
        int action = event.getActionMasked();
        // Keeps a pager swipe from also feeding pinch scaling.
        if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.scaleDetector.onTouchEvent(event);
        }
        if (!this.interactionLocked) {
            TransformationInfo info = this.getZoomState(currentPosition);

            if (info == null) {
                handle = false;
            } else {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        this.lastTouchX = event.getX();
                        this.lastTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        this.settleZoom();
                        // Release settles the offsets first, then passes the event to the
                        // activity's default touch handling.
                        handle = super.onTouchEvent(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Multi-finger moves are left to the scale detector. The zoom test
                        // compares scale and fillRatio to three decimals, so 1.2344 and 1.2349
                        // both become 1234; an unzoomed image hands the drag to the pager.
                        if (event.getPointerCount() != 1) {
                            break;
                        } else if ((int) (info.scale * 1000.0) == (int) (info.fillRatio * 1000.0)
                                || (info.fillRatio > 1.0F && info.scale <= info.fillRatio)) {
                            // Not zoomed in: leave the gesture to the pager
                            handle = super.onTouchEvent(event);
                            break;
                        }

                        boolean changed = false;
                        float translationX = event.getX() - this.lastTouchX;
                        float translationY = event.getY() - this.lastTouchY;
                        float viewWidth = this.viewWidth;
                        float imageWidth = ((Bitmap) bitmaps.get(currentPosition)).getWidth();
                        // Moves of 5 px or less on an axis are dropped, and lastTouch is updated
                        // below either way, so such small steps never accumulate.
                        if (Math.abs(translationX) > 5) {
                            // Deltas are divided by scale because the offset is applied before
                            // scaling: at scale 2 a 40 px drag moves the offset by 20.
                            float tx = info.offsetX + translationX / info.scale;
                            float x1 = toViewCoord(info.pivotX, info.scale, tx, imageWidth);
                            float x0 = toViewCoord(info.pivotX, info.scale, tx, 0);

                            // An image no wider than the view does not move. If the drag would
                            // open a gap at the left or right, the offset is clamped so that edge
                            // meets the view edge; otherwise the offset follows the finger.
                            if (x1 - x0 <= viewWidth) {
                                // do nothing.
                            } else if (x0 > 0) {
                                float nx = clampOffset(info.pivotX, info.scale, 0, 0);
                                if (nx != info.offsetX) {
                                    info.offsetX = nx;
                                    changed = true;
                                }
                            } else if (x1 < viewWidth) {
                                float nx = clampOffset(info.pivotX, info.scale, imageWidth, viewWidth);
                                if (nx != info.offsetX) {
                                    info.offsetX = nx;
                                    changed = true;
                                }
                            } else {
                                info.offsetX = tx;
                                changed = true;
                            }
                        }

                        // Vertical panning is not clamped here; settleZoom pulls it back on
                        // release.
                        if (Math.abs(translationY) > 5) {
                            info.offsetY += (translationY / info.scale);
                            changed = true;
                        }

                        if (changed) {
                            applyZoomMatrix(((PageViewHolder) items.get(currentPosition)).image, getZoomState(currentPosition));
                        }

                        this.lastTouchX = event.getX();
                        this.lastTouchY = event.getY();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // The remaining finger is read from index 1 when index 0 was lifted and
                        // from 0 otherwise, so the next move measures from a finger still down.
                        if (pointerIndex == 0 && event.getPointerCount() > 1) {
                            pointerIndex = 1;
                        } else {
                            pointerIndex = 0;
                        }
                        this.lastTouchX = event.getX(pointerIndex);
                        this.lastTouchY = event.getY(pointerIndex);
                        handle = super.onTouchEvent(event);
                        break;
                }
            }
        }

        return handle;
    }

    private void settleZoom() {
        // Cleared first, so the finally block starts only an animation that this call creates.
        this.pendingAnimation = null;

        TransformationInfo info = this.getZoomState(currentPosition);
        try {
            // The finally block runs on every return and starts whatever a branch set, including
            // the ResetAnimation before its early return.
            if (this.bitmaps.get(currentPosition) == null) {
                return;
            } else if ((info.fillRatio >= 1.0F || info.scale >= info.fillRatio) && (info.fillRatio <= 1.0F || info.scale >= 1.0F)) {
                float viewWidth = this.viewWidth;
                float viewHeight = this.viewHeight;
                float imageWidth = ((Bitmap) bitmaps.get(currentPosition)).getWidth();
                float imageHeight = ((Bitmap) bitmaps.get(currentPosition)).getHeight();
                float x0 = toViewCoord(info.pivotX, info.scale, info.offsetX, 0);
                float y0 = toViewCoord(info.pivotY, info.scale, info.offsetY, 0);
                float x1 = toViewCoord(info.pivotX, info.scale, info.offsetX, imageWidth);
                float y1 = toViewCoord(info.pivotY, info.scale, info.offsetY, imageHeight);
                float nx = info.offsetX;
                float ny = info.offsetY;
                float[] matrix = new float[3];
                ImageViewerActivity.computeFitTransform(this.viewWidth, this.viewHeight, (Bitmap) bitmaps.get(currentPosition), matrix);
                // An axis no larger than the view gets the centering offset from
                // computeFitTransform. A larger one is pulled to whichever edge shows a gap, or
                // kept when both edges are covered.
                if (x1 - x0 <= viewWidth) {
                    nx = matrix[0];
                } else if (x0 > 0) {
                    nx = clampOffset(info.pivotX, info.scale, 0, 0);
                } else if (x1 < viewWidth) {
                    nx = clampOffset(info.pivotX, info.scale, imageWidth, viewWidth);
                }

                if (y1 - y0 <= viewHeight) {
                    ny = matrix[1];
                } else if (y0 > 0) {
                    ny = clampOffset(info.pivotY, info.scale, 0, 0);
                } else if (y1 < viewHeight) {
                    ny = clampOffset(info.pivotY, info.scale, imageHeight, viewHeight);
                }

                // Offsets already in place need no animation.
                if (nx == info.offsetX && ny == info.offsetY) {
                    return;
                }
                this.pendingAnimation = new ZoomAnimation(this, info.offsetX, nx, info.offsetY, ny);
            } else {
                this.pendingAnimation = new ResetAnimation(this);
                return;
            }
        } finally {
            if (this.pendingAnimation != null) {
                this.pendingAnimation.run();
            }

        }
    }

    void applyZoomMatrix(ImageView image, TransformationInfo info) {
        // Pivots are reset to the view center on every call, and toViewCoord and clampOffset rely
        // on that. The matrix translates by the offset and then scales about the center, so a view
        // point is pivot*(1-scale)+scale*(offset+x).
        info.pivotX = this.viewWidth / 2.0F;
        info.pivotY = this.viewHeight / 2.0F;
        info.matrix.reset();
        info.matrix.setScale(info.scale, info.scale, info.pivotX, info.pivotY);
        info.matrix.preTranslate(info.offsetX, info.offsetY);
        image.setImageMatrix(info.matrix);
    }

    public void showControls() {
        this.controlsVisible = true;
        // Records the time on the elapsed-realtime clock and posts an AutoHideTask to run after
        // 5000 ms.
        this.lastInteractionTime = SystemClock.elapsedRealtime();
        getActionBar().show();
        if(thumbnailSlider.getVisibility() != View.VISIBLE){
            thumbnailSlider.setVisibility(View.VISIBLE);
        }
        viewPager.postDelayed(new AutoHideTask(ImageViewerActivity.this), 5000);
    }

    public void setControlsVisible(boolean visiblity) {
        // true only reveals a strip that is INVISIBLE. true with the strip VISIBLE or GONE falls
        // to the else branch and hides the action bar and strip.
        if (visiblity && thumbnailSlider.getVisibility() == View.INVISIBLE) {
            thumbnailSlider.setVisibility(View.VISIBLE);
        }
        else {
            this.controlsVisible = false;
            getActionBar().hide();
            if (thumbnailSlider.getVisibility() == View.VISIBLE) {
                thumbnailSlider.setVisibility(View.GONE);
            }
        }
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    // out receives the centering offsets in [0] and [1] and the fit scale (at most 6) in [2]
    public static void computeFitTransform(float width, float height, Bitmap image, float[] out) {
        // The placeholder keeps scale 1. Other bitmaps get the smaller of the two view/image
        // ratios, capped at 6: 100x50 in a 1080x1920 view gives min(10.8, 38.4), capped to 6. The
        // offsets center the unscaled image, here 490 and 935.
        if (ImageViewerActivity.placeholderBitmap == image) {
            out[2] = 1.0F;
            out[0] = -image.getWidth() / 2.0F + width / 2.0F;
            out[1] = -image.getHeight() / 2.0F + height / 2.0F;
        } else {
            out[2] = Math.min(width / image.getWidth(), height / image.getHeight());
            if (out[2] > 6.0F) {
                out[2] = 6.0F;
            }

            out[0] = -image.getWidth() / 2.0F + width / 2.0F;
            out[1] = -image.getHeight() / 2.0F + height / 2.0F;
        }

    }

    /**
     * Maps an image coordinate to view space under applyZoomMatrix's transform; pivot 540, scale
     * 2, offset 0 and size 0 give -540.
     */
    public static float toViewCoord(float pivot, float scale, float offset, float size) {
        return pivot * (1.0F - scale) + scale * (offset + size);
    }

    /**
     * Same formula as clampOffset, with different parameter names.
     */
    public static float inverseMapCoord(float pivot, float scale, float size, float image) {
        return (image - pivot * (1.0F - scale)) / scale - size;
    }

    /**
     * Solves toViewCoord for the offset that puts image coordinate size at view coordinate view.
     * Pivot 540, scale 2, size 0 and view 0 give 540/2=270, and toViewCoord then returns
     * -540+540=0.
     */
    public static float clampOffset(float pivot, float scale, float size, float view) {
        return (view - pivot * (1.0F - scale)) / scale - size;
    }

}
