package com.zig;

import android.app.Activity;

/**
 * Stand-in for com.zig.ZikZak, outside code that no registry serves and whose purpose is unknown.
 * MainActivity calls init(this) at the start of onCreate; here it does nothing.
 */
public final class ZikZak {
	private ZikZak() {
	}

	public static void init(Activity activity) {
	}
}
