/*
 * Declares two boolean callbacks, each taking an item position.
 */
package com.pelbetor.unziptoolextrator.view;

public interface PositionActionListener
{
	boolean onPositionRemoved(int position);

	boolean onPositionPicked(int position);
}
