/*
 * Touch listener on the dialog's main layout. On touch-down, if the file name or password field
 * has focus, it clears that focus, moves focus to the root view and hides the soft keyboard.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FocusClearTouchListener implements View.OnTouchListener {
	final CompressDialog dialog;

	FocusClearTouchListener(CompressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only touch-down acts; move and up events pass through untouched.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			InputMethodManager imm;
			// 파일 이름 EditText 가 선택되어 있다면
			if (dialog.fileNameEdit.isFocused()) {
				// 영역밖 터치 시 포커스 풀림
				Rect outRect = new Rect();
				dialog.fileNameEdit.getGlobalVisibleRect(outRect);

				dialog.fileNameEdit.clearFocus();
				dialog.rootView.requestFocus();

				imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			} else if (dialog.passwordEdit .isFocused()) {

				Rect outRect = new Rect();
				dialog.passwordEdit.getGlobalVisibleRect(outRect);

				dialog.passwordEdit.clearFocus();
				dialog.rootView.requestFocus();

				imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

		}
		// Returning false leaves the touch unconsumed, so other handling of the event continues.
		return false;
	}

}
