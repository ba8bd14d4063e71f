/*
 * Shows a SpinnerCustomDialog's choices as a single-choice list in a fresh AlertDialog, built from
 * the dialog_add_file layout on every show. Picking a row sets the spinner's selection, fires the
 * spinner's item click when it has a listener, and closes the dialog.
 */
package com.pelbetor.unziptoolextrator.view;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

class SpinnerDialogHelper implements AdapterView.OnItemClickListener
{
	private AlertDialog dialog;
	private CharSequence title;
	private ListView listView;
	private ListAdapter adapter;
	final SpinnerCustomDialog spinner;

	SpinnerDialogHelper(SpinnerCustomDialog spinner)
	{
		this.spinner = spinner;
	}

	public void dismiss()
	{
		// Requires an earlier show: dialog is null before any show and after each dismiss, so
		// calling dismiss then throws.
		dialog.dismiss();
		dialog = null;
	}

	public boolean isShowing()
	{
		if (dialog != null)
		{
			return dialog.isShowing();
		}
		return false;
	}

	public void setAdapter(ListAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void setTitle(CharSequence title)
	{
		this.title = title;
	}

	public void show()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				spinner.getContext());
		LayoutInflater inflater = (LayoutInflater) spinner
				.getContext().getSystemService("layout_inflater");

		View root = inflater.inflate(
				R.layout.dialog_add_file, null);
		TextView titleTextView = (TextView) root
				.findViewById(R.id.title);
		TextView messageTextView = (TextView) root
				.findViewById(R.id.message);
		// The layout's message panel and message text are hidden; only the optional title and the
		// list are shown.
		root.findViewById(R.id.messagePanel).setVisibility(View.GONE);
		messageTextView.setVisibility(View.GONE);
		if (title != null)
			titleTextView.setText(title);
		else
		{
			titleTextView.setVisibility(View.GONE);
		}

		listView = (ListView) root.findViewById(R.id.lvAddFile);
		listView.setOnItemClickListener(this);

		listView.setAdapter(adapter);
		// Choice mode 1 is CHOICE_MODE_SINGLE, and the spinner's current selection is pre-checked.
		listView.setChoiceMode(1);
		listView.setItemChecked(spinner.getSelectedItemPosition(), true);

		builder.setView(root);

		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id)
	{
		spinner.setSelection(position);
		if (spinner.getOnItemClickListener() != null)
		{
			// The item id comes from the helper's adapter, the same one the list displays.
			spinner.performItemClick(view, position,
					adapter.getItemId(position));
		}
		dismiss();
	}
}
