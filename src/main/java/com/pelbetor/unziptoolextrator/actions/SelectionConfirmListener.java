/*
 * Closes the picker activity on click. In select mode, it first returns the checked items' paths
 * as a String array under "result_items_path" with RESULT_OK.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvira.example.data.FileItem;

import java.util.List;

class SelectionConfirmListener implements View.OnClickListener {
  final AlzipExplorerFragment owner;

  SelectionConfirmListener(AlzipExplorerFragment owner2) {
    owner = owner2;
  }

  public void onClick(View v) {
    Intent result;

    if (owner.isSelectMode()) {
      // Fill data and return.
      int count = owner.adapter.getSelectedCount();
      List<Integer> selections = owner.adapter.getCheckedPositions();
      String[] paths = new String[count];
      for (int i=0;i<count;++i){
        // Each checked adapter position is mapped to its FileItem's path, in the order the
        // positions are listed.
        int index = selections.get(i);
        FileItem item = (FileItem)owner.adapter.getItem(index);
        paths[i] = item.getPath();
      }
      result = new Intent();
      result.putExtra("result_items_path", paths);

      owner.getActivity().setResult(Activity.RESULT_OK, result);
    }
    // Outside select mode, the activity finishes without a result being set here.
    owner.getActivity().finish();
  }
}
