/*
 * Progress dialog that inflates its own layout with a title, a message, a progress bar, count and
 * percent text, and a negative button wired to a caller-supplied listener. Setters called before
 * onCreate store their values in fields, and onCreate replays those values once the views exist.
 * After that, the setters go straight to the ProgressBar. Changes that affect the numbers call
 * sendUpdate, which keeps at most one message queued for ProgressHandler, so a burst of updates
 * redraws the count and percent text once.
 */
package com.dorvira.example.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

import java.text.NumberFormat;

public class ProgressDialog extends AlertDialog {
	TextView progressPercent;
	TextView progressNumber;
	ProgressBar progressBar;
	
	/**
	 * Applied to (progress, max). In a locale that groups with commas, 1234 of 5000 shows as
	 * "1,234/5,000".
	 */
	String progressFormat;
	/**
	 * One-shot text shown instead of the count on the next update; ProgressHandler clears it after
	 * use.
	 */
	String progressText;
	NumberFormat percentFormat;
	
	private CharSequence title;
	private CharSequence message;
	private Handler handler;
	private boolean indeterminate;
	private int progress;
	private int secondaryProgress;
	/**
	 * Increments received before onCreate add up here and are applied once there.
	 */
	private int progressIncrement;
	private int secondaryIncrement;
	private int max;
	
	private Drawable progressDrawable;
	private Drawable indeterminateDrawable;
	
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private View.OnClickListener negativeListener;
	/**
	 * True between onStart and onStop; setProgressWithText checks this flag rather than
	 * progressBar.
	 */
	private boolean started;

	public ProgressDialog(Context context) {
		super(context);
		init();
	}
		
	private void init() {
		this.progressFormat = "%,1d/%,2d";
		this.percentFormat = NumberFormat.getPercentInstance();
		// Percent text is rounded to whole numbers, so 0.456 shows as 46%.
		this.percentFormat.setMaximumFractionDigits(0);
		this.progressText = "";
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater=LayoutInflater.from(getContext());
		// The handler is created here, so sendUpdate does nothing before onCreate.
		this.handler = new ProgressHandler(this);	
		View view = inflater.inflate(R.layout.alert_dialog_progress, null);
		TextView textTitle = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			textTitle.setText(title);
		}
		messageView = (TextView) view.findViewById(R.id.message);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		progressNumber = (TextView) view.findViewById(R.id.progress_number);
		progressPercent = (TextView) view.findViewById(R.id.progress_percent);
		positiveButton = (Button) view.findViewById(R.id.btnPositive);
		// The positive button is always hidden. The negative listener is read only here, so
		// setNegativeListener must be called before onCreate for it to take effect.
		positiveButton.setVisibility(View.GONE);
		negativeButton = (Button) view.findViewById(R.id.btnNegative);
		negativeButton.setOnClickListener(negativeListener);
		
		negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
		negativeButton.setTextColor(getContext().getResources().getColor(R.color.dialog_light_gray_font));
		
		// setView has to come before super.onCreate, which installs the view into the dialog.
		setView(view);
	
		// Stored values are replayed with max before progress, so the bar does not clamp the
		// progress to its zero max. Zero-valued fields are skipped, and indeterminate is always
		// applied.
		setMax(0);
		if (max > 0)
			setMax(max);
		if (progress > 0)
			setProgress(progress);
		if (secondaryProgress > 0)
			setSecondaryProgress(secondaryProgress);
		if (progressIncrement > 0)
			incrementProgress(progressIncrement);
		if (secondaryIncrement > 0)
			incrementSecondaryProgress(secondaryIncrement);
		if (progressDrawable != null)
			setProgressDrawable(progressDrawable);
		if (indeterminateDrawable != null)
			setIndeterminateDrawable(indeterminateDrawable);
		if (message != null)
			setMessage(message);
		setIndeterminate(indeterminate);
		
		sendUpdate();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}
	
	/**
	 * The bar is updated once the views exist. Before that the value is stored for onCreate to
	 * replay.
	 */
	public void setProgress(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
			sendUpdate();
		} else {
			this.progress = value;
		}
	}
	
	/**
	 * The check uses started, so a call while the dialog is not started only stores the value in
	 * progress and discards the text.
	 */
	public void setProgressWithText(int value, String progressText) {
		if (started) {
			this.progressText = progressText;
			progressBar.setProgress(value);
			sendUpdate();
		} else {
			this.progress = value;
		}

	}
	
	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			sendUpdate();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	/**
	 * Reads the bar once it exists and the stored value before that. Pending increments are not
	 * included.
	 */
	public int getProgress() {
		return progressBar != null ? progressBar.getProgress() : progress;
	}

	public int getMax() {
		return progressBar != null ? progressBar.getMax() : max;
	}

	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			sendUpdate();
		} else {
			this.max = max;
		}

	}

	public void incrementProgress(int diff) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(diff);
			sendUpdate();
		} else {
			this.progressIncrement += diff;
		}
	}

	public void incrementSecondaryProgress(int diff) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
			sendUpdate();
		} else {
			this.secondaryIncrement += diff;
		}

	}

	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			this.progressDrawable = d;
		}
	}

	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			this.indeterminateDrawable = d;
		}
	}

	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}
	
	@Override
	public void setMessage(CharSequence message) {
		if (progressBar != null) {
			this.message = message;
			messageView.setText(message);
		} else {
			this.message = message;
		}
	}
	
	@Override
	public void setTitle(CharSequence titleText) {
		this.title = titleText;
	}

	/**
	 * Skipping when message 0 is already queued merges updates, so ten setProgress calls before
	 * the handler runs produce a single redraw.
	 */
	private void sendUpdate() {
		if (handler != null && !handler.hasMessages(0)) {
			handler.sendEmptyMessage(0);
		}
	}
	
	public String getMessageText() {
		return TextUtils.isEmpty(message) ? "" : message.toString();
	}
	
	/**
	 * Returns the pending one-shot text first, else the displayed count, else an empty string
	 * before onCreate.
	 */
	public String getProgressText() {
		return !TextUtils.isEmpty(this.progressText) ? progressText : 
			this.progressNumber != null ? this.progressNumber.getText().toString() : "";
	}
	
	public void setNegativeListener(View.OnClickListener listener) {
		this.negativeListener = listener;
	}
}
