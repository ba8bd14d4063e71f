package com.dorvira.example.dialog;

/**
 * Hooks for a permission description dialog: go on to the request, or handle refusal.
 */
public interface PermissionCallback {
	/**
	 * Runtime permission 요청 함수
	 */
	void requestPermission();

	/**
	 * Called when the permission is not granted
	 */
	void onPermissionDenied();
}
