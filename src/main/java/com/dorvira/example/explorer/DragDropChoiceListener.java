/*
 * Handles the choice dialog shown for a drag and drop. Positive starts a paste with true as its
 * first argument and negative with false, and a ticked checkbox first stores the matching entry
 * value as the drag-drop preference. Neutral and cancel do nothing here, so no paste starts from
 * them.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.dialog.CheckDialogListener;
import com.dorvira.lib.baseexplorer.b.Node;

import java.util.List;

class DragDropChoiceListener implements CheckDialogListener {
	final ExplorerFragment fragment;
	final List items;
	final Node selectedItem;
	
	DragDropChoiceListener(ExplorerFragment fragment, List items, Node selectedItem) {
		this.fragment = fragment;
		this.items = items;
		this.selectedItem = selectedItem;
	}
	
	@Override
	public void onPositive(DialogFragment fragment, boolean checked) {
		fragment.dismiss();
		if (checked) { // Save setting
			// A positive answer stores entry value 0 and a negative answer stores entry value 1.
			// commit writes synchronously, so the setting is saved before the paste begins.
			String[] settings = this.fragment.getActivity().getResources().getStringArray(R.array.dragNdrop_type_entryvalues);
			this.fragment.preferences.edit().putString(
					this.fragment.getActivity().getString(R.string.key_drag_drop_type), 
					settings[0])
				.commit();
		}
		this.fragment.startPaste(true, items, selectedItem, true);
	}
	
	@Override
	public void onNegative(DialogFragment fragment, boolean checked) {
		fragment.dismiss();
		if (checked) { // Save setting
			String[] settings = this.fragment.getActivity().getResources().getStringArray(R.array.dragNdrop_type_entryvalues);
			this.fragment.preferences.edit().putString(
					this.fragment.getActivity().getString(R.string.key_drag_drop_type), 
					settings[1])
				.commit();
		}
		this.fragment.startPaste(false, items, selectedItem, true);
	}
	
	@Override
	public void onNeutral(DialogFragment fragment, boolean checked) {
	}

	@Override
	public void onCancelled(DialogFragment fragment, boolean checked) {
	}
}
