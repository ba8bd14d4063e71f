/*
 * Shows a full-screen message over a background image and keeps the screen on while it is shown.
 * The message's top margin is the screen height minus the image height, so the message starts
 * below the first screen of scrolling content. Any touch on the main view, or the back key, calls
 * dismiss. dismiss stops the custom view, cancels a running fade and posts a fade-out runnable.
 * finish replaces the default exit transition with the custom end animation.
 */
package com.pelbetor.unziptoolextrator;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.view.ProposeView;
import com.zig.ActivityHook;

public class ProposeEasterEggActivity extends BaseActivity implements View.OnTouchListener {
	int dismissState;
	Animation fadeAnimation;
	View mainView;
	TextView messageView;
	private View backgroundView;
    private ProposeView proposeView;
    private int topMargin;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHook.attach(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.propose);
		proposeView = (ProposeView) findViewById(R.id.proposeView);
		((ScrollView) findViewById(R.id.main)).setOnTouchListener(new ProposeEasterEggTouchListener(this));
		mainView = findViewById(R.id.main);
		mainView.setOnTouchListener(this);
		messageView = (TextView) findViewById(R.id.message);
		backgroundView = findViewById(R.id.background);
		// With no background drawable the margin is the full screen height. With a 1920 px screen
		// and a 600 px image it is 1320.
		topMargin = getScreenHeight();
		if (backgroundView.getBackground() != null) {
			topMargin = getScreenHeight() - backgroundView.getBackground().getIntrinsicHeight();
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
		params.setMargins(0, topMargin, 0, 0);
		messageView.getViewTreeObserver().addOnPreDrawListener(new ProposeEasterEggPreDrawListener(this));
	}
	private int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	@Override
	public void onBackPressed() {
		dismiss();
	}
	@Override
	protected String getLogTag() {
		return "ProposeEasterEggActivity";
	}
	public void dismiss() {
		proposeView.stop();
		// dismiss runs on every touch event, so a running fade is cancelled before a new fade-out
		// is posted.
		dismissState = 0;
		if (fadeAnimation != null) {
			fadeAnimation.cancel();
		}
		new Handler().post(new FadeOutRunnable(this));
	}
	@Override public void finish() {
		super.finish();
		// Called after super.finish so the custom exit animation replaces the default transition.
		overridePendingTransition(R.anim.hold, R.anim.easter_egg_end);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismiss();
		// Returning true consumes every event, which keeps the scroll view from handling it.
		return true;
	}
}
