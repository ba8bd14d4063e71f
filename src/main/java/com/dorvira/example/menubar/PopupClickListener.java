/*
 * Opens or closes the sub-item popup of a tapped item. If any popup is open, the tap only
 * dismisses it. A tap on the same item within 300 ms of a dismissal is ignored, so the tap that
 * closed the popup does not reopen it.
 */
package com.dorvira.example.menubar;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

class PopupClickListener implements View.OnClickListener
{
	private static final String TAG = "MenuWidget";

	final MenuWidget widget;

	PopupClickListener(MenuWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void onClick(View v)
	{
		Logger.log(TAG, "onClick - ShowChildPopup");

		PopupWindow popup = widget.getShowingPopup();

		if (popup != null)
		{
			popup.dismiss();
		}
		else
		{
			long now = SystemClock.elapsedRealtime();

			// A different view, or a gap of 300 ms or more since the last dismissal, lets the
			// popup open.
			if (widget.selectedView != v || now - widget.lastDismissTime >= 300)
			{
				InputMethodManager imm = (InputMethodManager) widget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm != null)
					imm.hideSoftInputFromWindow(widget.getWindowToken(), 0);

				widget.selectedView = v;

				widget.selectedView.setSelected(true);

				widget.selectedView.invalidate();

				int i = (Integer) v.getTag();

				MenuItem2 item = widget.items.get(i);

				PopupWindow pw = widget.popupWindows.get(item.getId());

				if (widget.orientation == LinearLayout.HORIZONTAL)
				{
					// In a horizontal bar, the last visible item's popup is aligned to the right
					// edge. Others start near their slot: paddingLeft 0, itemSize 180 and i 2 give
					// dx 350. The y offset, the bar height plus 10, is counted up from the
					// window's bottom.
					if (i == widget.visibleCount - 1)
						pw.showAtLocation(widget, Gravity.BOTTOM | Gravity.RIGHT, 5, widget.getHeight() + 10);
					else
					{
						int dx = widget.paddingLeft + (widget.itemSize * i) - 10;
						pw.showAtLocation(widget, Gravity.BOTTOM | Gravity.LEFT, dx, widget.getHeight() + 10);
					}
				}
				else
				{
					// Vertical bars place the popup to the right of the bar, with dy at the item's
					// slot plus both offsets.
					int dy = widget.paddingTop + (widget.itemSize * i) + widget.popupOffsetX + widget.popupOffsetY;

					// screen size
					Point size = new Point();
					WindowManager wm = (WindowManager) widget.getContext().getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getSize(size);

					// check height
					int popupHeight = (int) widget.getResources().getDimension(R.dimen.popup_encoding_radio_heigth) * item.getSubItems().size();

					// The popup height is estimated as one row dimension times the sub-item count.
					// If it overflows the screen, dy moves up by the overflow plus popupOffsetY:
					// dy 900, height 300, screen 1000 and offset 20 give 680.
					if (dy + popupHeight > size.y)
					{
						dy -= (dy + popupHeight - size.y) + widget.popupOffsetY;
					}

					pw.showAtLocation(widget, Gravity.RIGHT | Gravity.TOP, widget.getWidth() + 10, dy);
				}

				if (widget.popupWindowListener != null)
					widget.popupWindowListener.onPopupShown(pw);
			}
		}
	}
}
