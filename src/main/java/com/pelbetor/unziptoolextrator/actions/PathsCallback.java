/*
 * Single-method callback that delivers several paths at once as an array.
 */
package com.pelbetor.unziptoolextrator.actions;

public interface PathsCallback {
  public void onPaths(String[] paths);
}
