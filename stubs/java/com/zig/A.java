package com.zig;

import android.app.Activity;

/**
 * Stand-in for com.zig.A, outside code that no registry serves and whose purpose is unknown.
 * LicenseActivity and EasterEggActivity call f(this) at the start of onCreate; here it does
 * nothing.
 */
public final class A {
	private A() {
	}

	public static void f(Activity activity) {
	}
}
