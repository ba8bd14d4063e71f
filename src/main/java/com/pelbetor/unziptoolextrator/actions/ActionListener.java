/*
 * Callbacks for when entries are cleared, a path changes, or enablement flips.
 */
package com.pelbetor.unziptoolextrator.actions;

public interface ActionListener {
  public void onClear();
  public void onPathChanged(String path);
  public void onEnabledChanged(boolean isEnabled);
}
