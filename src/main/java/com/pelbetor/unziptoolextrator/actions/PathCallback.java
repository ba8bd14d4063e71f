/*
 * Single-method callback that hands one resulting path string to its caller.
 */
package com.pelbetor.unziptoolextrator.actions;

public interface PathCallback {
  public void onPath(String path);
}
