/*
 * Empty MediaQueryResult: zero items, null for any index, a fresh empty bucket map on each call,
 * and a close that does nothing.
 */
package com.pelbetor.unziptoolextrator.image;

import com.pelbetor.unziptoolextrator.image.video.MediaItem;
import com.pelbetor.unziptoolextrator.image.video.MediaQueryResult;

import java.util.HashMap;

class NullImageCache implements MediaQueryResult {
   @Override
   public MediaItem getItem(int index) {
      return null;
   }

   @Override
   public void close() {
   }

   @Override
   public HashMap getBucketMap() {
      return new HashMap();
   }

   @Override
   public int getCount() {
      return 0;
   }
}
