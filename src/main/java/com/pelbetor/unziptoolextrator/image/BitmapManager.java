/*
 * Process-wide singleton that keeps per-thread decode state in a map keyed weakly by Thread, so an
 * entry can drop out once its thread is collected. Before decoding a thumbnail or a file
 * descriptor, each entry point checks canDecode for the current thread. A thread with no state, or
 * with ALLOW, may decode. decodeFileDescriptor stores the options on the thread's state for the
 * length of the decode. getThumbnail flags the state as decoding and notifies waiters on it when
 * done.
 */
package com.pelbetor.unziptoolextrator.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.provider.MediaStore;

import com.pelbetor.unziptoolextrator.file.Logger;

import java.io.FileDescriptor;
import java.util.WeakHashMap;

public class BitmapManager {
   private static BitmapManager instance = null;
   /**
    * Maps Thread to ThreadDecodeState; the weak keys let finished threads drop out.
    */
   private final WeakHashMap threadStates;

   private BitmapManager() {
      this.threadStates = new WeakHashMap();
   }

   private synchronized ThreadDecodeState getOrCreateState(Thread thread) {
      ThreadDecodeState state = (ThreadDecodeState)this.threadStates.get(thread);
      if(state == null) {
         state = new ThreadDecodeState();
         this.threadStates.put(thread, state);
      }

      return state;
   }

   private synchronized void setOptions(Thread thread, BitmapFactory.Options options) {
      ThreadDecodeState state = this.getOrCreateState(thread);
      state.options = options;
   }

   /**
    * Assumes the thread already has state; decodeFileDescriptor ensures this by calling setOptions
    * first.
    */
   synchronized void clearOptions(Thread thread) {
      ThreadDecodeState state = (ThreadDecodeState)this.threadStates.get(thread);
      state.options = null;
   }

   public synchronized boolean canDecode(Thread thread) {
      ThreadDecodeState state = (ThreadDecodeState)this.threadStates.get(thread);
      // No recorded state means the thread was never restricted, so it may decode.
      return state != null?state.permission != DecodePermission.CANCEL:true;
   }

   public Bitmap getThumbnail(ContentResolver cr, final long origId, final int kind, final BitmapFactory.Options options, boolean video) {
      Bitmap result = null;
      Thread thread = Thread.currentThread();
      ThreadDecodeState state = this.getOrCreateState(thread);
      if(!this.canDecode(thread)) {
         Logger.log("BitmapManager", "Thread " + thread + " is not allowed to decode.");
      } else {
         try {
            synchronized(state) {
               state.decoding = true;
            }

            if(video) {
               // The thread id is passed as the group id, and the caller's options are not
               // forwarded.
               result = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, thread.getId(), kind, (BitmapFactory.Options)null);
            } else {
               result = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, thread.getId(), kind, (BitmapFactory.Options)null);
            }
         } finally {
            // Runs even if the thumbnail query throws, so threads waiting on this state are always
            // woken.
            synchronized(state) {
               state.decoding = false;
               state.notifyAll();
            }
         }
      }

      return result;
   }

   public static synchronized BitmapManager getInstance() {
      if(instance == null) {
         instance = new BitmapManager();
      }

      return instance;
   }

   public Bitmap decodeFileDescriptor(FileDescriptor fd, final BitmapFactory.Options options) {
      Object result = null;
      // A request already cancelled through its options returns null without touching thread
      // state.
      if(options.mCancel) {
         return (Bitmap)result;
      } else {
         Thread thread = Thread.currentThread();
         if(!this.canDecode(thread)) {
            Logger.log("BitmapManager", "Thread " + thread + " is not allowed to decode.");
            return (Bitmap)result;
         } else {
            this.setOptions(thread, options);
            result = BitmapFactory.decodeFileDescriptor(fd, (Rect)null, options);
            this.clearOptions(thread);
            return (Bitmap)result;
         }
      }
   }
}
