package com.dorvira.lib.baseexplorer.view;

import android.view.View;

/**
 * Listener to handle item click event.
 */
public interface OnItemClickListener {
   /**
    * position is the adapter position, not the index within the items container.
    */
   void onItemClick(View view, int position);
}
