package com.pelbetor.unziptoolextrator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.pelbetor.unziptoolextrator.Styleable;

/**
 * 对Spinner进行封装，以对话框形式显示选择列表
 * 
 */
public class SpinnerCustomDialog extends Spinner
{
	private PerformClickListener performClickListener;
	/**
	 * 值为true后是采用对话框形式
	 */
	private boolean useDialog = false;
	private SpinnerDialogHelper dialogHelper;

	public SpinnerCustomDialog(Context context)
	{
		super(context);
		syncDialog();
	}

	public SpinnerCustomDialog(Context context, int mode)
	{
		// useDialog stays false here whatever mode is, so this spinner uses the platform popup.
		super(context, mode);
		syncDialog();
	}

	public SpinnerCustomDialog(Context context,
			AttributeSet set)
	{
		super(context, set);
		TypedArray a = context
				.obtainStyledAttributes(set, Styleable.SpinnerCustomDialog);
		// Attribute index 0 with default 0 selects dialog mode, so a layout that omits the
		// attribute gets the dialog.
		if (a.getInt(0, 0) == 0)
		{
			useDialog = true;
		}
		a.recycle();
		syncDialog();
	}

	public SpinnerCustomDialog(Context context,
			AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		TypedArray a = context
				.obtainStyledAttributes(attrs,
						Styleable.SpinnerCustomDialog);
		if (a.getInt(0, 0) == 0)
		{
			useDialog = true;
		}
		a.recycle();
		syncDialog();
	}

	public SpinnerCustomDialog(Context context,
			AttributeSet attrs, int defStyleAttr, int mode)
	{
		super(context, attrs, defStyleAttr, mode);
		// Mode 0, Spinner.MODE_DIALOG, turns on the custom dialog; any other value leaves the
		// platform popup.
		if (mode == 0)
		{
			useDialog = true;
		} else
		{
			useDialog = false;
		}
		syncDialog();
	}

	/**
	 * Dialog mode is fixed once in the constructor, after which this creates the helper and copies
	 * the current adapter and prompt into it. Later setAdapter and setPrompt calls keep the helper
	 * up to date. performClick first notifies the optional PerformClickListener and then either
	 * shows the helper's dialog or defers to Spinner.
	 */
	protected void syncDialog()
	{
		if (useDialog)
		{
			if (dialogHelper == null)
			{
				dialogHelper = new SpinnerDialogHelper(this);
			}

			SpinnerAdapter adapter = getAdapter();
			if (adapter != null)
			{
				if (adapter instanceof ListAdapter)
				{
					dialogHelper.setAdapter((ListAdapter) adapter);
				}
			}
			CharSequence title = getPrompt();
			if (title != null)
				dialogHelper.setTitle(title);
		}
	}

	public void setOnPerformClickListener(PerformClickListener listener)
	{
		this.performClickListener = listener;
	}

	/**
	 * Gives a ListAdapter to the helper only, creating the helper if needed; the Spinner's own
	 * adapter is left unchanged and a non-list adapter is ignored.
	 */
	public void setCheckAbleAdapter(SpinnerAdapter adapter)
	{
		if (adapter != null)
		{
			if (adapter instanceof ListAdapter)
			{
				if (dialogHelper == null)
				{
					dialogHelper = new SpinnerDialogHelper(this);
				}
				dialogHelper.setAdapter((ListAdapter) adapter);
			}
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter)
	{
		super.setAdapter(adapter);
		if (useDialog && adapter instanceof ListAdapter)
		{
			dialogHelper.setAdapter((ListAdapter) adapter);
		}
	}

	@Override
	public void setPrompt(CharSequence prompt)
	{
		if (!useDialog)
		{
			super.setPrompt(prompt);
			return;
		} else
		{
			dialogHelper.setTitle(prompt);
		}
	}

	@Override
	public void setPromptId(int promptId)
	{
		// Routes through setPrompt so that in dialog mode the text becomes the dialog title.
		setPrompt(getContext().getText(promptId));
	}

	@Override
	public boolean performClick()
	{
		if (performClickListener != null)
		{
			performClickListener.onPerformClick(this);
		}
		if (!useDialog)
		{
			return super.performClick();
		}
		// Another click while the dialog is open does not build a second one; the click is
		// reported as handled either way.
		if (!dialogHelper.isShowing())
			dialogHelper.show();
		return true;
	}

}
