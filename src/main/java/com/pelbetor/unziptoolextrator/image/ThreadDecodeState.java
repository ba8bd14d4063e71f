/*
 * Per-thread decode record kept by BitmapManager: whether a decode is running, the active options,
 * and whether the thread may decode.
 */
package com.pelbetor.unziptoolextrator.image;

import android.graphics.BitmapFactory;

class ThreadDecodeState {
   public boolean decoding;
   public BitmapFactory.Options options;
   public DecodePermission permission;

   ThreadDecodeState() {
      // A new state starts as ALLOW, so canDecode passes until something sets CANCEL.
      this.permission = DecodePermission.ALLOW;
   }

   public String toString() {
      String p;
      if(this.permission == DecodePermission.CANCEL) {
         p = "Cancel";
      } else if(this.permission == DecodePermission.ALLOW) {
         p = "Allow";
      } else {
         p = "?";
      }

      return "thread state = " + p + ", options = " + this.options;
   }
}
