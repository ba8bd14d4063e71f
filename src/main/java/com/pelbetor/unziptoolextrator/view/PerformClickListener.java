/*
 * Callback that SpinnerCustomDialog calls with itself at the start of performClick.
 */
package com.pelbetor.unziptoolextrator.view;

import android.view.View;

public abstract interface PerformClickListener
{
	public abstract void onPerformClick(View view);
}
