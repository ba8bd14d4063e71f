/*
 * Extends a list with drag-and-drop feedback for a ViewActionListener and pinch zoom for a
 * ZoomListener. As a drag moves, the list reports each change of hovered row. In the top or bottom
 * third, it runs a self-posting scroll loop. When the drag drops, ends or exits, the horizontal
 * distance and speed since DRAG_STARTED decide whether onDragFinished fires. The scaling flag
 * makes the list intercept touches and ignore drag events until a touch up clears it and passes
 * the pinch to the zoom listener. onTouch keeps the last press position for the getters.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ListView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

public class DndListView extends ListView implements View.OnTouchListener,
		Runnable {
	boolean scaling;
	private boolean scrollUp;
	private boolean scrollDown;
	private boolean fastScroll;
	private ViewActionListener dragListener;
	private ZoomListener scaleListener;
	private ScaleGestureDetector scaleDetector;
	private float lastTouchX, lastTouchY;
	float pinchDelta;
	private int dragX, dragY;
	/**
	 * Adapter position of the row under the drag pointer; -1 means none.
	 */
	private int hoverPosition = -1;

	private int dragStartX;
	private long dragStartTime;
	/**
	 * Pixels per second of horizontal travel. It is reset to 0 at DRAG_STARTED, and DRAG_ENDED and
	 * DRAG_EXITED measure it only while it is still 0.
	 */
	private int dropSpeed;
	private int iconHalfSize;
	private boolean dragEnabled;
	private boolean multiTouch;

	public DndListView(Context context) {
		super(context);
		this.init(context);
	}

	public DndListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public DndListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private void init(Context context) {
		setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(getContext(),
				new ListScaleListener(this));
		scaling = false;
		// Integer half of the list icon width, after the float dimension is truncated; 64.9 px
		// gives 32.
		iconHalfSize = (int) this.getResources().getDimension(
				R.dimen.explorer_icon_size_x) / 2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Taking the touch while scaling keeps rows from seeing the pinch as a click or a drag.
		if (scaling)
			return true;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleListener != null) {
			scaleDetector.onTouchEvent(event);
		}

		if (scaling && event.getAction() == MotionEvent.ACTION_UP) {
			scaling = false;
			// Only a pinch over 50 either way changes the zoom; 80 is reported, -40 just resets.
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
		// Each pass scrolls 20 px, or 40 px when fast, updates the hover target and posts itself
		// again after 50 ms. Once both flags are false, the next pass stops the loop.
		// A pass still queued from an earlier loop is dropped, so only one loop runs.
		removeCallbacks(this);
		if (scrollUp) {
			if (fastScroll)
				smoothScrollBy(-40, 0);
			else
				smoothScrollBy(-20, 0);
			updateHoverPosition();
			postDelayed(this, 50);
		} else if (scrollDown) {
			if (fastScroll)
				smoothScrollBy(40, 0);
			else
				smoothScrollBy(20, 0);
			updateHoverPosition();
			postDelayed(this, 50);
		}
	}

	private void updateHoverPosition() {
		// pointToPosition returns an adapter position or -1, and getChildAt needs an index
		// relative to the first visible row.
		int pos = this.pointToPosition(dragX, dragY);
		if (hoverPosition != pos) {
			// The row being left is passed to onItemHover and the row entered to onItemDrop, only
			// when the row changes.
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

		// Without a listener, or during scaling, the method returns false for every action, so a
		// declined DRAG_STARTED drops the rest of the drag.
		if (dragListener != null && !scaling) {
			Logger.log("DndListView", "onDragEvent :" + e.toString());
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
				// With a 600 px tall list: y below 100 scrolls with -40, 100 to 200 with -20, 400
				// to 500 with 20, and above 500 with 40. Between 200 and 400, scrolling stops.
				if (y < getHeight() / 3f) {
					if (y < getHeight() / 6f)
						fastScroll = true;
					else
						fastScroll = false;
					// run is called only when entering a zone; while the pointer stays, only
					// fastScroll changes and the loop picks it up.
					if (!scrollUp) {
						scrollUp = true;
						scrollDown = false;
						run();
					}
					trigger = true;
				} else if (y > getHeight() / 3f * 2) {
					if (y > getHeight() / 6f * 5)
						fastScroll = true;
					else
						fastScroll = false;
					if (!scrollDown) {
						scrollDown = true;
						scrollUp = false;
						run();
					}
					trigger = true;
				} else {
					scrollUp = false;
					scrollDown = false;
					trigger = true;
				}
				break;
			}
			case DragEvent.ACTION_DROP: {
				if (dragEnabled) {
					// The speed uses dragX from the last LOCATION or ENTERED event. Moving 90 px
					// in 300 ms gives 90 * 1000 / 300 = 300, which is too slow to finish.
					long deltaTime = (SystemClock.elapsedRealtime() - dragStartTime);
					int distance = dragX - dragStartX;
					dropSpeed = (int) (Math.abs(distance) * 1000 / deltaTime);
					Logger.log("Drag and Drop", "Drop Drag speed: " + distance
							+ " , " + dropSpeed);

					// a fast fling farther than half an icon finishes the drag
					if (Math.abs(distance) > iconHalfSize && dropSpeed > 500) {
						dragListener.onDragFinished();
						if (hoverPosition != -1) {
							dragListener.onItemHover(getChildAt(hoverPosition
									- getFirstVisiblePosition()));
							// Returns false, since trigger has not been set yet.
							return trigger;
						}
					}
				} else {
					if (hoverPosition != -1) {
						// With dragEnabled false, canDrag on the hovered row decides the drop
						// result.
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
				scrollUp = false;
				scrollDown = false;
				
				// Runs only when no nonzero speed was measured at DROP.
				if (dragEnabled && dropSpeed == 0) {
					long deltaTime = (SystemClock.elapsedRealtime() - dragStartTime);
					int distance = dragX - dragStartX;
					dropSpeed = (int) (Math.abs(distance) * 1000 / deltaTime);
					Logger.log("Drag and Drop", "End Drag speed: " + distance
							+ " , " + dropSpeed);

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
				scrollUp = false;
				scrollDown = false;

				if (dragEnabled && dropSpeed == 0) {
					long deltaTime = (SystemClock.elapsedRealtime() - dragStartTime);
					int distance = dragX - dragStartX;
					dropSpeed = (int) (Math.abs(distance) * 1000 / deltaTime);
					Logger.log("Drag and Drop", "Exit Drag speed: " + distance
							+ " , " + dropSpeed);

					if (Math.abs(distance) > iconHalfSize && dropSpeed > 500) {
						dragListener.onDragFinished();
					}
				}
				trigger = true;
				break;
			// Other actions turn auto-scrolling off.
			default:
				scrollUp = false;
				scrollDown = false;
				break;
			}
		}
		return trigger;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// Stores screen coordinates of each press; returning false lets the list still handle
			// the touch.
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
		scaling = _scaling;
	}

	public boolean isMultiTouch() {
		return multiTouch;
	}
}
