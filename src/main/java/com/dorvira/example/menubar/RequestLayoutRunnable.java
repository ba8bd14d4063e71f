/*
 * Requests a new layout of the widget; MenuWidget posts it after size changes.
 */
package com.dorvira.example.menubar;

class RequestLayoutRunnable implements Runnable
{
	final MenuWidget widget;

	RequestLayoutRunnable(MenuWidget widget)
	{
		this.widget = widget;
	}

	@Override
	public void run() {
		this.widget.requestLayout();
	}
}
