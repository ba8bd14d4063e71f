/*
 * Measures one tree row just before it is first drawn, stores the result in both the adapter's
 * width cache and its per-view map, clears the view from the pending set, and unregisters itself.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dorvira.example.data.NameCount;

class PreDrawWidthListener implements ViewTreeObserver.OnPreDrawListener
{
	final FileTreeAdapter owner;
	final int indent;
	final TextView textView;
	final NameCount key;

	PreDrawWidthListener(FileTreeAdapter owner, int indent, TextView textView, NameCount key)
	{
		this.owner = owner;
		this.indent = indent;
		this.textView = textView;
		this.key = key;
	}
	
	@Override
	public boolean onPreDraw()
	{
		// The row width is fixed padding plus node indent plus label width; for example, padding
		// 60, indent 40 and label 200 give 300.
		int width = owner.indentPadding + indent + textView.getWidth();
		// width cache
		owner.widthCache.put(key, new WidthEntry(owner, indent, width));
		owner.pendingViews.remove(textView);
		owner.viewWidths.put(textView, new WidthEntry(owner, indent, width));
		// detach
		ViewTreeObserver vto = textView.getViewTreeObserver();
		if (vto != null) {
			try {
				vto.removeOnPreDrawListener(this);
			}
			catch (Exception e) {
				// ignore
			}
		}
		// Returning false cancels this draw pass, so the frame is drawn again after the
		// measurement is stored.
		return false;
	}
}
