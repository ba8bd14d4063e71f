/*
 * Singleton front end for loading images from the current archive. Callers enqueue extract
 * requests, and one ExtractTask at a time drains the shared deque, extracting entries under a temp
 * folder in the cache dir. It holds the shared archive, the current file and the task reference,
 * which the task reads and clears. setCurrentFile must be called before enqueue, which drops
 * requests while no file is set. cancel and clearAll stop the task and empty the queue, and
 * clearAll defers file cleanup until a running task ends.
 */
package com.pelbetor.unziptoolextrator.image;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.AppPaths;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.LoadCallback;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

public class ThumbnailExtractor {
   private static ThumbnailExtractor sInstance;
   ExplorerArchive archive;
   private File cacheDir;
   FileInfo currentFile;
   /**
    * Seeds the next task's password; see the ExtractTask constructor.
    */
   private String pendingPath;
   /**
    * Created lazily by the first enqueue, so it is null until then, hence the null checks.
    */
   LinkedBlockingDeque pendingRequests;
   private ItemActionListener pendingSource;
   ExtractTask task;

   /**
    * Only the first call takes effect, and later calls keep the original cache dir. clearAll here
    * deletes leftovers from earlier runs.
    */
   public static void init(File cacheDir) {
      if(sInstance == null) {
         sInstance = new ThumbnailExtractor();
         sInstance.cacheDir = cacheDir;
         sInstance.clearAll();
         sInstance.pendingPath = "";
      }

   }

   public static ThumbnailExtractor getInstance() {
      if(sInstance == null) {
         init(new File(AppPaths.getTempDir()));
      }

      return sInstance;
   }

   public boolean isThumbnailCached(FileInfo file) {
      return ImageLoader.getInstance().isInThumbCache(this.thumbPathFor(file), file.getDate());
   }

   public final ExtractTask getTask() {
      return this.task;
   }

   public void cancel() {
      if(this.task != null) {
         // A running task may be waiting on a password prompt, so a cancel answer goes in first,
         // which makes queryPassword return 3840.
         if(this.task.getStatus() == AsyncTask.Status.RUNNING) {
            Bundle data = new Bundle();
            data.putInt("query_type", 2);
            data.putBoolean("password_iscancel", true);
            this.task.onResult(data);
         }

         Logger.log("ImageExtractor", "cancel");
         // cancel(true) also interrupts the background thread, which ends any pollLast wait.
         this.task.cancel(true);
      }

      if(this.pendingRequests != null) {
         this.pendingRequests.clear();
      }

   }

   public void setCurrentFile(FileInfo file) {
      this.currentFile = file;
   }

   public ExplorerArchive getArchive() {
      return this.archive;
   }

   public void clearAll() {
      Object r = new CacheCleaner(this, true, this.archive);
      // With a running task, cleanup is deferred to the task's onEnd so the archive is not closed
      // and files are not deleted during extraction.
      if(this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
         Logger.log("ImageExtractor", "clearAll");
         this.task.onFinished = (Runnable)r;
         this.cancel();
      } else {
         ((CacheCleaner)r).run();
      }

      this.pendingSource = null;
      this.pendingPath = "";
   }

   /**
    * Thumbnails live in a subfolder of the temp dir, so CacheCleaner removes both.
    */
   final String getThumbDir() {
      return this.cacheDir + File.separator + "_AZTMP_IMG" + File.separator + "thumb";
   }

   final String getTempDir() {
      return this.cacheDir + File.separator + "_AZTMP_IMG";
   }

   private String thumbPath(String relativePath) {
      // For example, cacheDir /c and relative path a/b.jpg give /c/_AZTMP_IMG/thumb/a/b.jpg, which
      // is getThumbDir plus the relative path.
      return String.format("%s%s%s%s%s", new Object[]{this.getTempDir(), File.separator, "thumb", File.separator, relativePath});
   }

   final String thumbPathFor(FileInfo file) {
      return this.thumbPath(file.getRelativePath());
   }

   final String tempPathFor(FileInfo file) {
      return String.format("%s%s%s", new Object[]{this.getTempDir(), File.separator, file.getRelativePath()});
   }

   public void enqueue(ExtractRequest request) {
      if(this.currentFile != null) {
         if(this.pendingRequests == null) {
            this.pendingRequests = new LinkedBlockingDeque();
         }

         try {
            // put does not block on this unbounded deque.
            this.pendingRequests.put(request);
         } catch (InterruptedException e) {
            Logger.log("cjw", e.toString());
         } catch (Exception e) {
            Logger.log("cjw", e.toString());
         }

         // Starts a task only if none exists or the last one finished; a running task picks up the
         // new request on its next poll.
         if(this.task == null || this.task.getStatus() == AsyncTask.Status.FINISHED) {
            this.task = new ExtractTask(this, this.pendingSource, this.pendingPath);
            this.task.execute(new Void[0]);
         }

      }
   }

   /**
    * Only consults the thumbnail cache and returns the lookup's answer; it never enqueues an
    * extraction.
    */
   public boolean queueThumbnail(String itemRelPath, long date, LoadCallback listener) {
      String cachePath = this.thumbPath(itemRelPath);
      boolean cached = ImageLoader.getInstance().fetchCachedThumbnail(cachePath, date, listener);
      return cached;
   }

   public void setSource(ItemActionListener listener, String pendingPath) {
      // A live task takes the values directly; otherwise they are held for the next task's
      // constructor.
      if(this.task != null) {
         this.task.setSource(listener, pendingPath);
      } else {
         this.pendingSource = listener;
         this.pendingPath = pendingPath;
      }

   }

   public void removeRequest(int position) {
      // Probe matched by id through ResizedExtractRequest.equals, so remove drops the first
      // resized request with this id and leaves plain requests alone.
      ResizedExtractRequest request = new ResizedExtractRequest();
      request.id = position;
      if(this.pendingRequests != null) {
         this.pendingRequests.remove(request);
      }

   }

   public void clearQueue() {
      if(this.pendingRequests != null) {
         this.pendingRequests.clear();
      }

   }
}
