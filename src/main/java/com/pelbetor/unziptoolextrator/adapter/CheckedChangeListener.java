/*
 * Relays a row checkbox's change to the list adapter, which updates its selection and notifies any
 * outside listener, then sets the row's activated state to match the box.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final MediaItemAdapter adapter;
	final int position;
	final CheckBox checkBox;
	final View itemView;

	CheckedChangeListener(MediaItemAdapter adapter, int position, CheckBox checkBox, View itemView) {
		this.adapter = adapter;
		this.position = position;
		this.checkBox = checkBox;
		this.itemView = itemView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)	{
		adapter.onItemCheckedChanged(position, checkBox, isChecked);
		// Runs after the adapter call, so the row highlight always follows the box's new state.
		itemView.setActivated(isChecked);
	}
}
