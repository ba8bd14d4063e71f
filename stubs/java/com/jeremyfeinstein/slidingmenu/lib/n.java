package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Stand-in for the listener "n" of a modified fork of the SlidingMenu library (not served by any
 * registry; written here from its one caller, MainActivity). SlidingMenu.setOnOpenListener takes
 * it, and the menu reports every change of what it shows: 0 when the left (primary) menu has
 * opened, 1 when the content shows again, 2 when the right (secondary) menu has opened.
 */
public interface n {
	void onMenuStateChanged(int state);
}
