/*
 * Redraws a ProgressDialog's count and percent text from its progress bar each time sendUpdate
 * posts a message. It reads the dialog's views directly, so it can only run after the dialog's
 * onCreate has created them.
 */
package com.dorvira.example.dialog;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

class ProgressHandler extends Handler {
	final ProgressDialog dialog;
	
	ProgressHandler(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int progress = dialog.progressBar.getProgress();
		int max = dialog.progressBar.getMax();
		// Pending text is shown once and then cleared. Otherwise the count is formatted, or
		// blanked when max is 0.
		if (!dialog.progressText.isEmpty()) {
			dialog.progressNumber.setText(dialog.progressText);
			dialog.progressText = "";
		} else if (dialog.progressFormat != null && max > 0) {
			String format = dialog.progressFormat;
			dialog.progressNumber.setText(String.format(format, progress, max));
		} else {
			dialog.progressNumber.setText("");
		}

		if (dialog.percentFormat != null && max > 0) {
			// For example, progress 50 of max 200 gives 0.25, shown in bold as 25%.
			double percent = (double) progress / (double) max;
			String format = dialog.percentFormat.format(percent);
			SpannableString tmp = new SpannableString(format);
			tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dialog.progressPercent.setText(tmp);
		} else {
			dialog.progressPercent.setText("");
		}

	}
}
