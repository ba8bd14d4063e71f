package com.zig;

import android.app.Activity;

/**
 * Stand-in for com.zig.ActivityHook, outside code that no registry serves and whose purpose is
 * unknown. Several activities call attach(this) at the start of onCreate; here it does nothing.
 */
public final class ActivityHook {
	private ActivityHook() {
	}

	public static void attach(Activity activity) {
	}
}
