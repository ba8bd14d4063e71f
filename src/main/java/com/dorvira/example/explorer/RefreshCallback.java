/*
 * Implementers get onRefresh with no arguments and return nothing, so any state to reload must
 * already be known to them.
 */
package com.dorvira.example.explorer;

/**
 * Refresh callback
 */
public interface RefreshCallback {
	void onRefresh();
}
