/*
 * Callback interface that takes one long progress value on each report.
 */
package com.dorvira.example.control;

public interface ProgressListener {
	public void onProgress(long progress);
}
