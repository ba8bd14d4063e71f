/*
 * Static wrappers over android.util.Log: log, d and debug write at debug priority, info at info
 * priority, write at verbose priority, and error at error priority with the throwable attached.
 */
package com.pelbetor.unziptoolextrator.file;

import android.util.Log;

/** The app's debug logger: every call goes to logcat under the caller's tag. */
public final class Logger {
   private Logger() {
   }

   public static void log(String tag, String msg) {
      // String.valueOf turns a null message into the text "null", so Log is never handed a null
      // string.
      Log.d(tag, String.valueOf(msg));
   }

   public static void d(String tag, String msg) {
      Log.d(tag, String.valueOf(msg));
   }

   public static void debug(String tag, String msg) {
      Log.d(tag, String.valueOf(msg));
   }

   public static void info(String tag, String msg) {
      Log.i(tag, String.valueOf(msg));
   }

   public static void write(String tag, String msg) {
      Log.v(tag, String.valueOf(msg));
   }

   public static void error(String tag, String msg, Throwable tr) {
      Log.e(tag, String.valueOf(msg), tr);
   }
}
