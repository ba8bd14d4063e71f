/*
 * Activity base that declines every search request, so no search UI opens.
 */
package com.pelbetor.unziptoolextrator.image;

import android.app.Activity;

public class NoSearchActivity extends Activity {
   public boolean onSearchRequested() {
      return false;
   }
}
