package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity of a modified fork of the
 * SlidingMenu library, which no registry serves. Own code, with the members its callers use.
 *
 * An Activity whose content view is a SlidingMenu: setContentView puts the layout in the menu's
 * content and setBehindContentView puts one in its primary menu, so views and fragment containers
 * of both are found with findViewById. Back closes an open menu. Whether a menu is open is saved
 * under "SlidingActivityHelper.open" ("SlidingActivityHelper.secondary" for the right one) and
 * restored in onPostCreate, so a subclass may still change the flag in onCreate.
 */
public class SlidingActivity extends Activity {
	private static final String KEY_OPEN = "SlidingActivityHelper.open";
	private static final String KEY_SECONDARY = "SlidingActivityHelper.secondary";

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN)) {
			if (savedInstanceState.getBoolean(KEY_SECONDARY)) {
				slidingMenu.showSecondaryMenu(false);
			} else {
				slidingMenu.showMenu(false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
		outState.putBoolean(KEY_SECONDARY, slidingMenu.isSecondaryMenuShowing());
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Accepted for the callers' sake: here the SlidingMenu is the activity's content view, below
	 * the action bar, so the action bar never slides (what the one caller asks for with false).
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
