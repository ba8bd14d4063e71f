/*
 * Extends a grid with drag-and-drop feedback for a ViewActionListener and pinch zoom for a
 * ZoomListener. Drag events track the pointer and tell the listener when the hovered cell changes.
 * While the pointer sits in the top or bottom third, they also start the self-posting run loop. On
 * drop, drag end or exit, the horizontal travel and speed since DRAG_STARTED decide whether
 * onDragFinished is called. While scaling is set, touches are intercepted and drag events ignored;
 * a touch up clears the flag and reports the pinch. onTouch records each press position for the
 * getters.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.GridView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

public class DndGridView extends GridView implements View.OnTouchListener,
		Runnable {
	boolean scaling;
	private boolean scrollLeft;
	private boolean scrollRight;
	private boolean fastScroll;
	private ViewActionListener dragListener;
	private ZoomListener scaleListener;
	private ScaleGestureDetector scaleDetector;
	private float lastTouchX, lastTouchY;
	float pinchDelta;
	private int dragX, dragY;
	/**
	 * Adapter position under the drag pointer, or -1 when there is none.
	 */
	private int hoverPosition = -1;

	private int dragStartX;
	private long dragStartTime;
	/**
	 * Horizontal drag speed in px per second. A value of 0 means it has not been measured for the
	 * current drag, so DRAG_ENDED and DRAG_EXITED compute it only when DROP did not.
	 */
	private int dropSpeed;
	private int iconHalfSize;
	private boolean dragEnabled;
	private boolean multiTouch;

	public DndGridView(Context context) {
		super(context);
		this.init(context);
	}

	public DndGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public DndGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private void init(Context context) {
		setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(getContext(),
				new GridScaleListener(this));
		scaling = false;
		// The cast applies before the division, so a 75.5 px dimension gives 75 / 2 = 37.
		iconHalfSize = (int) this.getResources().getDimension(
				R.dimen.explorer_grid_icon_size_x) / 2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While scaling, the grid takes every touch from its children, so the pinch is not read as
		// a tap or a drag.
		if (scaling)
			return true;

		Logger.log("onScale", "Grid onInterceptTouchEvent");
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleListener != null) {
			scaleDetector.onTouchEvent(event);
		}

		if (scaling && event.getAction() == MotionEvent.ACTION_UP) {
			scaling = false;
			// The pinch must total more than 50 in either direction to change the zoom; for
			// example, -60 calls onZoomChanged, while 30 only resets.
			if (Math.abs(pinchDelta) > 50) {
				scaleListener.onZoomChanged(pinchDelta);
			}
			scaleListener.onZoomReset();
			pinchDelta = 0;
		}

		multiTouch = event.getPointerCount() >= 2;

		return super.onTouchEvent(event);
	}

	@Override
	public void run() {
		// Auto-scroll loop: each pass scrolls 20 px, or 40 when fast, refreshes the hover target
		// and posts itself again 50 ms later. Clearing both scroll flags ends the loop at the next
		// pass.
		// A pass still queued from an earlier loop is dropped, so only one loop runs.
		removeCallbacks(this);
		if (scrollLeft) {
			if (fastScroll)
				smoothScrollBy(-40, 0);
			else
				smoothScrollBy(-20, 0);
			updateHoverPosition();
			postDelayed(this, 50);
		} else if (scrollRight) {
			if (fastScroll)
				smoothScrollBy(40, 0);
			else
				smoothScrollBy(20, 0);
			updateHoverPosition();
			postDelayed(this, 50);
		}
	}

	private void updateHoverPosition() {
		// pointToPosition gives an adapter position or -1. Children are indexed from the first
		// visible one, hence the subtraction.
		int pos = this.pointToPosition(dragX, dragY);
		if (hoverPosition != pos) {
			// The cell being left goes to onItemHover and the newly entered cell to onItemDrop,
			// once per change of cell.
			if (hoverPosition != -1) {
				dragListener
						.onItemHover(getChildAt(hoverPosition
								- getFirstVisiblePosition()));
			}
			if (pos != -1)
				dragListener.onItemDrop(getChildAt(pos
						- getFirstVisiblePosition()));
			hoverPosition = pos;
		}
	}

	@Override
	public boolean onDragEvent(DragEvent e) {
		boolean trigger = false;

		// With no listener, or while scaling, every action returns false, so on DRAG_STARTED the
		// grid declines the rest of the drag.
		if (dragListener != null && !scaling) {
			switch (e.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED: {
				dropSpeed = 0;
				dragStartTime = SystemClock.elapsedRealtime();
				dragStartX = (int) e.getX();
				hoverPosition = -1;
				int n = this.getChildCount();
				for (int i = 0; i < n; i++)
					dragListener.onDragStarted(getChildAt(i));
				trigger = true;
				break;
			}
			case DragEvent.ACTION_DRAG_LOCATION: {
				dragX = (int) e.getX();
				dragY = (int) e.getY();
				updateHoverPosition();
				float y = e.getY();
				// For a 900 px tall grid: y under 150 scrolls with -40, 150 to 300 with -20, 600
				// to 750 with 20, and above 750 with 40. The middle band stops scrolling.
				if (y < getHeight() / 3f) {
					if (y < getHeight() / 6f)
						fastScroll = true;
					else
						fastScroll = false;
					// The loop starts only on entering a zone; later events just update
					// fastScroll, which the running loop reads.
					if (!scrollLeft) {
						scrollLeft = true;
						scrollRight = false;
						run();
					}
					trigger = true;
				} else if (y > getHeight() / 3f * 2) {
					if (y > getHeight() / 6f * 5)
						fastScroll = true;
					else
						fastScroll = false;
					if (!scrollRight) {
						scrollRight = true;
						scrollLeft = false;
						run();
					}
					trigger = true;
				} else {
					scrollLeft = false;
					scrollRight = false;
					trigger = true;
				}
				break;
			}
			case DragEvent.ACTION_DROP: {
				if (dragEnabled) {
					// distance uses the last LOCATION or ENTERED x, not the drop's own x. For 120
					// px in 200 ms, the speed is 120 * 1000 / 200 = 600.
					long deltaTime = (SystemClock.elapsedRealtime() - dragStartTime);
					int distance = dragX - dragStartX;
					dropSpeed = (int) (Math.abs(distance) * 1000 / deltaTime);
					Logger.log("Drag and Drop", "Drop speed: " + dropSpeed);

					// a fast fling farther than half an icon finishes the drag
					if (Math.abs(distance) > iconHalfSize && dropSpeed > 500) {
						dragListener.onDragFinished();
						if (hoverPosition != -1) {
							dragListener.onItemHover(getChildAt(hoverPosition
									- getFirstVisiblePosition()));
							// trigger is still false here, so this drop reports that it was not
							// handled.
							return trigger;
						}
					}
				} else {
					if (hoverPosition != -1) {
						// Without speed-based finishing, the drop result is canDrag for the
						// hovered cell.
						return dragListener.canDrag(getChildAt(hoverPosition
								- getFirstVisiblePosition()));
					}
				}
				trigger = true;
				break;
			}
			case DragEvent.ACTION_DRAG_ENDED: {
				int n = this.getChildCount();
				for (int i = 0; i < n; i++)
					dragListener.onItemLongPress(getChildAt(i));
				scrollLeft = false;
				scrollRight = false;

				// Measured here only if DROP did not already set a nonzero speed.
				if (dragEnabled && dropSpeed == 0) {
					long deltaTime = (SystemClock.elapsedRealtime() - dragStartTime);
					int distance = dragX - dragStartX;
					dropSpeed = (int) (Math.abs(distance) * 1000 / deltaTime);
					Logger.log("Drag and Drop", "End Drag speed: " + dropSpeed);

					if (Math.abs(distance) > iconHalfSize && dropSpeed > 500) {
						dragListener.onDragFinished();
					}
				}
				trigger = true;
				break;
			}
			case DragEvent.ACTION_DRAG_ENTERED:
				dragX = (int) e.getX();
				dragY = (int) e.getY();
				updateHoverPosition();
				trigger = true;
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				if (hoverPosition != -1) {
					dragListener.onItemHover(getChildAt(hoverPosition
							- getFirstVisiblePosition()));
					hoverPosition = -1;
				}
				scrollLeft = false;
				scrollRight = false;

				if (dragEnabled && dropSpeed == 0) {
					long deltaTime = (SystemClock.elapsedRealtime() - dragStartTime);
					int distance = dragX - dragStartX;
					dropSpeed = (int) (Math.abs(distance) * 1000 / deltaTime);
					Logger.log("Drag and Drop", "End Drag speed: " + dropSpeed);

					if (Math.abs(distance) > iconHalfSize && dropSpeed > 500) {
						dragListener.onDragFinished();
					}
				}
				trigger = true;
				break;
			// Any other action stops auto-scrolling.
			default:
				scrollLeft = false;
				scrollRight = false;
				break;
			}
		}
		return trigger;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates of each press; returning false leaves the touch to
			// onTouchEvent.
			lastTouchX = me.getRawX();
			lastTouchY = me.getRawY();
		}
		return false;
	}

	public float getLastTouchX() {
		return lastTouchX;
	}

	public float getLastTouchY() {
		return lastTouchY;
	}

	public void setDragListener(ViewActionListener dragListener,
			boolean dragEnabled) {
		this.dragListener = dragListener;
		this.dragEnabled = dragEnabled;
	}

	public void setScaleGestureListener(ZoomListener listener) {
		this.scaleListener = listener;
	}

	public void setScaling(boolean _scaling) {
		Logger.log("onScale", "Grid setScaling " + _scaling);
		scaling = _scaling;
	}

	public boolean isMultiTouch() {
		return multiTouch;
	}
}
