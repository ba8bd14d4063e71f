package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of a modified fork of the
 * SlidingMenu library, which no registry serves. Own code, with the members its callers use.
 *
 * A FrameLayout that holds the primary menu (left; right in mode RIGHT) and the secondary menu
 * (right, mode LEFT_RIGHT only) behind the content. Opening a menu shows it and moves the content
 * aside by the menu's width: the behind width when set, else this view's width less the behind
 * offset. Closing moves the content back and hides the menus. A horizontal swipe opens the menu
 * on the side the finger uncovers; a swipe back, or a tap on the part of the content still in
 * sight, closes it. Every change is reported to the listener set with setOnOpenListener.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	// The values reported to n.onMenuStateChanged.
	private static final int STATE_PRIMARY = 0;
	private static final int STATE_CONTENT = 1;
	private static final int STATE_SECONDARY = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryFrame;
	private final FrameLayout contentFrame;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	// In TOUCHMODE_MARGIN a swipe must start this close to the side it uncovers.
	private final int edgeMargin;

	private int mode = LEFT;
	private int state = STATE_CONTENT;
	private int behindWidth;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private Drawable secondaryShadowDrawable;
	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int secondMarginThreshold;
	private n openListener;

	private float downX;
	private float downY;
	private boolean gestureAllowed;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Hidden menus stay INVISIBLE rather than GONE, so their views are laid out and measured.
		menuFrame.setVisibility(INVISIBLE);
		secondaryFrame.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeMargin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		menuFrame.addView(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
	}

	public void setSecondaryMenu(int layoutResId) {
		secondaryFrame.removeAllViews();
		secondaryFrame.addView(LayoutInflater.from(getContext()).inflate(layoutResId, secondaryFrame, false));
	}

	public void setContent(View view) {
		contentFrame.removeAllViews();
		// A view without layout params fills the content (FrameLayout's default).
		contentFrame.addView(view);
	}

	/** LEFT, RIGHT or LEFT_RIGHT: the sides that have a menu. */
	public void setMode(int mode) {
		this.mode = mode;
		((LayoutParams) menuFrame.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		showContent(false);
		requestLayout();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = (int) getResources().getDimension(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = (int) getResources().getDimension(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/**
	 * Accepted for the callers' sake: here a menu shows whole as soon as it opens (the content does
	 * not follow the finger), so there is no partly open menu to fade.
	 */
	public void setFadeDegree(float degree) {
	}

	/** TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE: where a swipe may start. */
	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** A swipe that opens the secondary menu must start this close to the right side (0: anywhere). */
	public void setTouchmodeSecondMarginThreshold(int threshold) {
		secondMarginThreshold = threshold;
	}

	public void setOnOpenListener(n listener) {
		openListener = listener;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Swipes that start on this view are left to it. */
	public void addIgnoredView(View view) {
		if (!ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	public boolean isMenuShowing() {
		return state != STATE_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return state == STATE_SECONDARY;
	}

	public void showMenu(boolean animate) {
		setState(STATE_PRIMARY, animate);
	}

	public void showSecondaryMenu(boolean animate) {
		if (mode == LEFT_RIGHT) {
			setState(STATE_SECONDARY, animate);
		}
	}

	public void showContent(boolean animate) {
		setState(STATE_CONTENT, animate);
	}

	private void setState(int newState, boolean animate) {
		if (state == newState) {
			return;
		}
		state = newState;
		menuFrame.setVisibility(newState == STATE_PRIMARY ? VISIBLE : INVISIBLE);
		secondaryFrame.setVisibility(newState == STATE_SECONDARY ? VISIBLE : INVISIBLE);
		contentFrame.animate().cancel();
		if (animate) {
			contentFrame.animate().translationX(contentOffset());
		} else {
			contentFrame.setTranslationX(contentOffset());
		}
		invalidate();
		if (openListener != null) {
			openListener.onMenuStateChanged(newState);
		}
	}

	private int menuWidth(int width) {
		return behindWidth > 0 ? behindWidth : Math.max(0, width - behindOffset);
	}

	private float contentOffset() {
		int width = menuWidth(getWidth());
		if (state == STATE_PRIMARY) {
			return mode == RIGHT ? -width : width;
		} else if (state == STATE_SECONDARY) {
			return -width;
		}
		return 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		menuFrame.getLayoutParams().width = width;
		secondaryFrame.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A menu opened before the first layout (a restored state) gets its offset now.
		if (changed) {
			contentFrame.setTranslationX(contentOffset());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float contentLeft = contentFrame.getLeft() + contentFrame.getTranslationX();
		float contentRight = contentLeft + contentFrame.getWidth();
		if (contentLeft > 0 && shadowDrawable != null) {
			shadowDrawable.setBounds((int) contentLeft - shadowWidth, 0, (int) contentLeft, getHeight());
			shadowDrawable.draw(canvas);
		}
		if (contentRight < getWidth() && secondaryShadowDrawable != null) {
			secondaryShadowDrawable.setBounds((int) contentRight, 0, (int) contentRight + shadowWidth, getHeight());
			secondaryShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			gestureAllowed = slidingEnabled && touchModeAbove != TOUCHMODE_NONE && !isInIgnoredView(ev);
			// While a menu is open, a touch on the content still in sight is the menu's: it closes it.
			return isMenuShowing() && isOnContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			return gestureAllowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			boolean swipe = Math.abs(dx) > touchSlop;
			if (isMenuShowing()) {
				if (swipe ? gestureAllowed && closesBy(dx) : isOnContent(downX)) {
					showContent(true);
				}
			} else if (swipe && gestureAllowed) {
				openBy(dx);
			}
		}
		return true;
	}

	private boolean closesBy(float dx) {
		if (state == STATE_PRIMARY && mode != RIGHT) {
			return dx < 0;
		}
		return dx > 0;
	}

	private void openBy(float dx) {
		if (dx > 0) {
			// The finger moves right and uncovers the left side.
			if (mode != RIGHT && startsNearSide(true)) {
				showMenu(true);
			}
		} else if (startsNearSide(false)) {
			if (mode == RIGHT) {
				showMenu(true);
			} else if (mode == LEFT_RIGHT
					&& (secondMarginThreshold <= 0 || downX >= getWidth() - secondMarginThreshold)) {
				showSecondaryMenu(true);
			}
		}
	}

	private boolean startsNearSide(boolean leftSide) {
		if (touchModeAbove != TOUCHMODE_MARGIN) {
			return true;
		}
		return leftSide ? downX <= edgeMargin : downX >= getWidth() - edgeMargin;
	}

	private boolean isOnContent(float x) {
		float left = contentFrame.getLeft() + contentFrame.getTranslationX();
		return x >= left && x < left + contentFrame.getWidth();
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		int[] location = new int[2];
		for (View view : ignoredViews) {
			if (view.isShown()) {
				view.getLocationOnScreen(location);
				if (ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
						&& ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}
}
