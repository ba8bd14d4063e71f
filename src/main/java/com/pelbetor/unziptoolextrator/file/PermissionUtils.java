/*
 * Reports whether a permission is granted. Below API 23 there are no runtime checks, so every
 * permission counts as granted.
 */
package com.pelbetor.unziptoolextrator.file;

import android.content.Context;
import android.os.Build;

public abstract class PermissionUtils {
   public static boolean hasPermission(Context context, String name) {
      // 0 is PackageManager.PERMISSION_GRANTED.
      return !requiresRuntimePermission()?true:android.support.v4.content.ContextCompat.checkSelfPermission(context, name) == 0;
   }

   public static boolean requiresRuntimePermission() {
      return Build.VERSION.SDK_INT >= 23;
   }

}
