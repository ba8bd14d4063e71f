/*
 * Fills a radio group with one RadioButtonEx per encoding name and checks the one equal to
 * initLocale, ignoring case. The group listens to its own check changes, keeps the current and
 * previous ids, and forwards changes to an OnEncodingChangedListener. setCheckedId raises a flag
 * around check so that onCheckedChanged can filter the callbacks it triggers. getPreCheckID
 * exposes the id that was checked before the last forwarded change.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioGroup;

import com.pelbetor.unziptoolextrator.R;

public class EncodingRadioGroup extends RadioGroup implements
		RadioGroup.OnCheckedChangeListener {
	private OnEncodingChangedListener checkedListener;
	private int checkedId;
	private int preCheckedId;
	private boolean programmaticCheck;

	public EncodingRadioGroup(Context context) {
		super(context);
		initialize();
	}

	public EncodingRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * An overload rather than an override: the parameter type differs, and initialize registers
	 * this group for RadioGroup's own callback.
	 */
	public void setOnCheckedChangeListener(OnEncodingChangedListener listener) {
		this.checkedListener = listener;
	}

	public void addEncodingOptions(String[] list, String initLocale) {
		float txtSize = this.getContext().getResources()
				.getDimension(R.dimen.mb__item_text_sub_s);
		int leftMargin = (int) this.getContext().getResources()
				.getDimension(R.dimen.popup_encoding_left_margin);
		int leftPadding = (int) this.getContext().getResources()
				.getDimension(R.dimen.popup_encoding_left_padding);
		int rightMargin = (int) this.getContext().getResources()
				.getDimension(R.dimen.popup_encoding_right_margin);
		int radioHeight = (int) this.getContext().getResources()
				.getDimension(R.dimen.popup_encoding_radio_heigth);

		int txtColor = this.getContext().getResources()
				.getColor(android.R.color.black);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				radioHeight);
		params.setMargins(leftMargin, 0, rightMargin, 0);

		String btnLabel = "";
		for (int i = 0; i < list.length; i++) {
			RadioButtonEx rb = new RadioButtonEx(this.getContext());
			btnLabel = list[i];
			rb.setText(btnLabel);
			// Ids run from 0 to n-1, so a checked id is also the index into list.
			rb.setId(i);
			rb.setTextColor(txtColor);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			rb.setButtonDrawable(R.drawable.mini_radio_selector);
			rb.setPadding(leftPadding, 0, 0, 0);
			rb.setGravity(Gravity.CENTER_VERTICAL);

			this.addView(rb, params);
			// toggle fires onCheckedChanged, which forwards to the listener if one is already set.
			// With no match, checkedId stays -1.
			if (initLocale.equalsIgnoreCase(btnLabel)) {
				rb.toggle();
				checkedId = i;
			}
		}
	}

	private void initialize() {
		setOnCheckedChangeListener(this);
		preCheckedId = -1;
		checkedId = -1;
		programmaticCheck = false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// During setCheckedId, a callback for the current id is dropped, and one for the previous
		// id only updates checkedId; neither reaches the listener.
		if (programmaticCheck) {
			if (this.checkedId == checkedId) {
				return;
			}
			if (this.preCheckedId == checkedId) {
				this.checkedId = this.getCheckedRadioButtonId();
				return;
			}
		}

		// For example, with 2 checked and the user picking 5, preCheckedId becomes 2 and checkedId
		// becomes 5.
		this.preCheckedId = this.checkedId;
		this.checkedId = this.getCheckedRadioButtonId();

		if (this.checkedListener != null)
			this.checkedListener.onEncodingChecked(this, checkedId);
	}

	public int getPreCheckID() {
		return preCheckedId;
	}

	public void setCheckedId(int id) {
		// The flag is set only for this call, so the filtering above does not apply to later
		// changes.
		programmaticCheck = true;
		check(id);
		programmaticCheck = false;
	}
}
