package com.dorvira.example.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * The image viewer's thumbnail strip: square cells as high as the view, side by side, scrolled
 * sideways by dragging or flinging. Only the cells in view and one on either side hold an image
 * view; a cell that scrolls away is handed back to the adapter through loadIcon.
 */
public class ThumnailSlider extends ViewGroup {

    Scroller scroller;
    /**
     * Width of one cell, equal to the view's height once laid out.
     */
    int itemWidth;
    int selectedIndex = -1;
    OnThumbnailClickListener thumbnailClickListener;

    private ThumbnailSliderAdapter adapter;
    private final DataSetObserver observer = new AdapterDataObserver(this);
    private final SparseArray<BoxedImageView> boundViews = new SparseArray<BoxedImageView>();
    /**
     * Space around each thumbnail inside its cell.
     */
    private final int gap;
    private final int touchSlop;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean tracking;
    private boolean dragging;
    private float lastX;
    private long lastActionUpTime;

    public ThumnailSlider(Context context) {
        this(context, null);
    }

    public ThumnailSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gap = (int) (2 * getResources().getDisplayMetrics().density);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /**
     * Null detaches the current adapter and releases its thumbnails.
     */
    public void setAdapter(ThumbnailSliderAdapter adapter) {
        release();
        this.adapter = adapter;
        if (adapter != null)
            adapter.setDataSetObserver(observer);
        refreshItems();
    }

    public void setThumnailClickListener(OnThumbnailClickListener listener) {
        thumbnailClickListener = listener;
    }

    /**
     * Index of the first cell in view.
     */
    public int getCurrentPos() {
        return itemWidth == 0 ? 0 : getScrollX() / itemWidth;
    }

    /**
     * Number of whole cells in view.
     */
    public int getNumColumns() {
        return itemWidth == 0 ? 0 : getWidth() / itemWidth;
    }

    public int getThumnailWidth() {
        return Math.max(0, itemWidth - 2 * gap);
    }

    public int getThumnailHeight() {
        return getThumnailWidth();
    }

    /**
     * The image view showing the index, or null when that cell is not bound.
     */
    public BoxedImageView getThumbnailView(int index) {
        return boundViews.get(index);
    }

    public void setFocusedPosition(int position) {
        selectedIndex = position;
    }

    /**
     * Moves at once so the index sits in the middle of the strip, as far as the ends allow. Runs
     * after layout when the strip has not been laid out yet.
     */
    public void jumpToPosition(int position) {
        post(new ScrollToItemTask(this, position));
    }

    /**
     * Scrolls smoothly to the place jumpToPosition moves to.
     */
    public void scrollToPosition(int position) {
        if (!scroller.isFinished())
            scroller.forceFinished(true);
        int target = getScrollIndex(position) * itemWidth;
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
        postInvalidate();
    }

    /**
     * First cell to show so that the index sits in the middle.
     */
    int getScrollIndex(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        int index = Math.min(position - getNumColumns() / 2, count - getNumColumns());
        return Math.max(0, index);
    }

    /**
     * Hands every bound thumbnail back to the adapter and drops the cells.
     */
    public void release() {
        for (int i = 0; i < boundViews.size(); i++) {
            if (adapter != null)
                adapter.loadIcon(boundViews.keyAt(i), boundViews.valueAt(i));
        }
        boundViews.clear();
        removeAllViewsInLayout();
    }

    /**
     * Rebuilds every cell from the adapter.
     */
    void refreshItems() {
        release();
        bindVisible();
        invalidate();
    }

    /**
     * A finger is on the strip.
     */
    public boolean isTracking() {
        return tracking;
    }

    /**
     * SystemClock.elapsedRealtime() of the last time a finger left the strip.
     */
    public long getLastActionUpTime() {
        return lastActionUpTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int thumb = MeasureSpec.makeMeasureSpec(Math.max(0, height - 2 * gap), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(thumb, thumb);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (itemWidth != b - t) {
            itemWidth = b - t;
            release();
        }
        bindVisible();
        for (int i = 0; i < getChildCount(); i++)
            layoutCell(getChildAt(i));
    }

    private void layoutCell(View child) {
        int x = ((SliderLayoutParams) child.getLayoutParams()).index * itemWidth + gap;
        child.layout(x, gap, x + child.getMeasuredWidth(), gap + child.getMeasuredHeight());
    }

    /**
     * Binds the cells in view plus one on either side and releases the others.
     */
    private void bindVisible() {
        if (adapter == null || itemWidth == 0)
            return;
        int first = Math.max(0, getScrollX() / itemWidth - 1);
        int last = Math.min(adapter.getCount() - 1, (getScrollX() + getWidth()) / itemWidth + 1);

        for (int i = boundViews.size() - 1; i >= 0; i--) {
            int index = boundViews.keyAt(i);
            if (index < first || index > last) {
                BoxedImageView view = boundViews.valueAt(i);
                boundViews.removeAt(i);
                removeViewInLayout(view);
                adapter.loadIcon(index, view);
            }
        }

        int thumb = getThumnailWidth();
        for (int index = first; index <= last; index++) {
            if (boundViews.get(index) != null)
                continue;
            BoxedImageView view = new BoxedImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setOnClickListener(new ThumbnailClickListener(this, index, view));
            SliderLayoutParams params = new SliderLayoutParams(thumb, thumb);
            params.index = index;
            addViewInLayout(view, -1, params, true);
            view.measure(MeasureSpec.makeMeasureSpec(thumb, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(thumb, MeasureSpec.EXACTLY));
            layoutCell(view);
            boundViews.put(index, view);
            adapter.loadThumbnail(index, thumb, thumb, view);
        }
    }

    /**
     * Keeps the strip between its two ends.
     */
    @Override
    public void scrollTo(int x, int y) {
        int count = adapter == null ? 0 : adapter.getCount();
        int max = Math.max(0, count * itemWidth - getWidth());
        super.scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        bindVisible();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            lastActionUpTime = SystemClock.elapsedRealtime();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Takes the touch from a thumbnail once the finger has moved sideways past the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - lastX) > touchSlop) {
                dragging = true;
                lastX = event.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished())
                scroller.forceFinished(true);
            lastX = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            scrollBy((int) (lastX - event.getX()), 0);
            lastX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int count = adapter == null ? 0 : adapter.getCount();
            scroller.fling(getScrollX(), 0, (int) -velocityTracker.getXVelocity(), 0,
                    0, Math.max(0, count * itemWidth - getWidth()), 0, 0);
            postInvalidate();
            // fall through
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }
}
