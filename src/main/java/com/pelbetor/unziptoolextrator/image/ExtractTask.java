/*
 * Background task that drains ThumbnailExtractor's request deque. For each request it extracts the
 * entry from the shared archive into the temp or thumbnail directory, unless a current cached copy
 * exists, then decodes it and publishes the bitmap to the request's callback. It is also the
 * archive's option callback: progress queries return 3840 to cancel once the task is cancelled,
 * and password queries post a prompt through postDispatch and then use the cancel flag and
 * password that onResult stores. When the loop ends or is cancelled, onEnd runs any finishing
 * action and detaches the task from its owner.
 */
package com.pelbetor.unziptoolextrator.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.LoadCallback;
import com.dorvira.example.task.BaseTask2;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;
import com.dorvira.mystic.Archive;
import com.dorvira.mystic.ArchiveOptions;
import com.dorvira.mystic.ResultCodes;

import java.util.concurrent.TimeUnit;

public class ExtractTask extends BaseTask2 implements ArchiveOptions {
   boolean finished;
   /**
    * One-shot action for onEnd; ThumbnailExtractor.clearAll sets it so cache cleanup waits until
    * extraction stops.
    */
   Runnable onFinished;
   final ThumbnailExtractor owner;
   /**
    * Volatile because onResult writes these, possibly from the thread calling
    * ThumbnailExtractor.cancel, while the background extraction reads them.
    */
   private volatile boolean passwordCancelled = false;
   private volatile String password = "";
   /**
    * Reused carrier for the password prompt: the label is the entry name and the order is the
    * query count.
    */
   private TreeNode passwordHolder = new TreeNode();

   /**
    * Raw AsyncTask entry point, forwarded to extractAll.
    */
   protected Object doInBackground(Object[] args) {
      return this.extractAll((Void[])args);
   }

   public ExtractTask(ThumbnailExtractor owner, ItemActionListener listener, String pendingPath) {
      super(0L, null, null, listener);
      this.owner = owner;
      passwordCancelled = false;
      // The path argument seeds the password, so an empty value makes the first password query
      // prompt.
      password = pendingPath;
      Logger.log("ImageExtractor", "constructor");
   }

   /**
    * Runs after cancellation instead of onPostExecute; both paths end in onEnd.
    */
   public void onCancelled(Object result) {
      this.finishCancelled((Long)result);
   }

   @Override
   public void finishCancelled(Long result) {
      this.onEnd();
   }

   public void setSource(ItemActionListener listener, String pendingPath) {
      this.progressCallback = listener;
      this.passwordCancelled = false;
      this.password = pendingPath;
   }

   /**
    * Arguments arrive as extractAll publishes them: callback, bitmap (possibly null), and the
    * result code as a Long. A recycled bitmap is delivered as null.
    */
   protected void onProgressUpdate(Object[] args) {
      LoadCallback handler = (LoadCallback)args[0];
      handler.onProgress(((Long)args[2]).longValue());
      Bitmap result = (Bitmap)args[1];
      if(result != null && result.isRecycled()) {
         Logger.log("ImageExtractor", "recycled bitmap.");
         result = null;
      }

      handler.onLoaded(result);
   }

   protected void onPostExecute(Object result) {
      this.onResult((Long)result);
   }

   @Override
   public void onResult(Bundle data) {
      // Query type 2 carries the password prompt's answer; every type is also passed to the
      // superclass.
      switch(data.getInt("query_type")) {
      case 1:
      default:
         break;
      case 2:
         this.passwordCancelled = data.getBoolean("password_iscancel");
         this.password = data.getString("password", "");
      }

      super.onResult(data);
   }

   public int onNotifyActivityFinish(int nIndex, int nTotalCount, int nSuccessCount, boolean IsDir) {
      return 1;
   }

   public int onNotifyActivityStart(int nIndex, int nTotalCount, boolean IsDir) {
      return 1;
   }

   // 3840 tells the archive library to cancel the running operation
   public int onNotifyProgress(int nIndex, int nTotalCount, long lnSendBytes, long lnTotalBytes, boolean IsDir) {
      return this.isCancelled()?3840:1;
   }

   public int onQueryFileName(int index, long fileHandle, long nameHandle) {
      return 1;
   }

   public int onFileNameCollision(String name, long handle) {
      return 1;
   }

   public int onQueryNameInArchive(int index, long handle) {
      return 1;
   }

   public int onNameInArchiveCollision(String name, long handle) {
      return 1;
   }

   public int onQueryNextArchiveFileName(int index, String name, long handle) {
      return 0;
   }

   /**
    * Synchronized so only one password prompt is open at a time. A stored password is tried on the
    * first query. An empty password, or any repeat query (count above 1), clears it and prompts
    * with the entry's name. For example, "abc" at count 1 returns 1 at once, but count 2 prompts
    * again. The method returns 3840 to cancel if the prompt was declined, otherwise 1.
    */
   public synchronized int queryPassword(int index, int iQueryCount) {
      Logger.log("ImageExtractor", "onQueryPassword : " + index + ", queryCount : " + iQueryCount);

      if (this.passwordCancelled) {
         return 3840;
      } else {
         if (this.password.isEmpty() || iQueryCount > 1) {
            this.password = "";
            String fileName = this.owner.archive.getFile(index).getFileName();
            this.passwordHolder.setLabel(fileName);
            this.passwordHolder.setOrder(iQueryCount);
            this.postDispatch(2, null, this.passwordHolder);
            // Checked again after posting, because onResult may have set the cancel flag in answer
            // to the prompt.
            if (this.passwordCancelled) {
               return 3840;
            }
         }

         return 1;
      }
   }

   /**
    * The password is written into the archive's handle only on success; a cancel returns 3840
    * without writing it.
    */
   public int onQueryPassword(int index, int queryCount, long passwordHandle) {
      int result = this.queryPassword(index, queryCount);
      if (result == 1) {
         Archive.setString(passwordHandle, this.password);
      }

      return result;
   }

   protected void onPreExecute() {
      super.onPreExecute();
      // Creates the shared archive on first use. If it holds a different archive than currentFile,
      // it is closed so extractAll reopens the right one. Either way, this task then becomes its
      // option callback.
      if (this.owner.archive == null) {
         this.owner.archive = new ExplorerArchive();
      } else if (        !TextUtils.isEmpty(this.owner.archive.getArchivePath()) &&
                            this.owner.archive.getArchivePath().compareTo(this.owner.currentFile.getArchivePath()) != 0) {
         Logger.log("ImageExtractor", "close(preExecute):" + this.owner.currentFile.getArchivePath());
         this.owner.archive.closeArchive();
         this.owner.archive.close2();
      }

      this.owner.archive.configure(this);
   }

   /**
    * Result codes: 1 is success, 0 is an extraction error, 2 is cancelled. Each request's code goes
    * out with it, and the last one is returned.
    */
   protected Long extractAll(Void[] args) {
      long result = 1;
      // Each pass reopens the archive if it was closed, then serves one request.
      while (!this.isCancelled()) {
         if (!this.owner.archive.isOpen()) {
            Logger.log("ImageExtractor", "open:" + this.owner.currentFile.getArchivePath());
            this.owner.archive.openWithEncoding(this.owner.currentFile.getArchivePath(), this.owner.currentFile.getTag());
         }
         try {
            // pollLast serves the most recently queued request first. It waits up to one second,
            // and a null result with an empty deque ends the task with the last code.
            ExtractRequest req = (ExtractRequest) this.owner.pendingRequests.pollLast(1000, TimeUnit.MILLISECONDS);
            if (req == null) {
               // A timeout with items still queued, added after the wait expired, just loops
               // again.
               if (!this.owner.pendingRequests.isEmpty()) {
                  Logger.log("ImageExtractor", "blockQueue not empty.");
                  continue;
               } else {
                  Logger.log("ImageExtractor", "blockQueue empty.");
                  return result;
               }
            } else {

               int id = req.id;
               // Reset for each request, so an earlier failure does not carry over.
               result = 1;
               FileInfo f = this.owner.archive.getFileInfo2(req.id, req.path);
               long date = f.getDate();
               boolean cached = false;
               ImageLoader loader = ImageLoader.getInstance();
               String cachePath;
               String toExtract;
               if (req instanceof  ResizedExtractRequest) {
                  cachePath = this.owner.thumbPathFor(f);
                  toExtract = this.owner.getThumbDir();
                  // The cache is consulted only when getAttributes2 is 0; otherwise the entry is
                  // always extracted again.
                  if (f.getAttributes2() == 0) {
                     cached = loader.isInThumbCache(cachePath, date);
                  }
               } else {
                  cachePath = this.owner.tempPathFor(f);
                  toExtract = this.owner.getTempDir();
                  if (f.getAttributes2() == 0) {
                     cached = loader.isInBitmapCache(cachePath, date);
                  }
               }

               // A cancel seen before extraction stops with code 2, and nothing is published for
               // this request.
               if (this.isCancelled()) {
                  result = 2;
                  break;
               }

               int rs;
               if (cached) {
                  rs = 1;
               } else {
                  Logger.log("ImageExtractor", "before Extract." + toExtract);
                  // The engine's success code or 257 counts as success (1 marks a cached entry)
                  // and 3840 as cancellation.
                  rs = this.owner.archive.extractEntry(toExtract, id, null);
                  Logger.log("ImageExtractor", "after Extract." + toExtract);
               }

               Bitmap result2 = null;
               // For example, rs 257 gives a decoded bitmap with result 1, rs 3840 gives result 2
               // and a null bitmap, and any other failure gives result 0 with the error id logged.
               if (rs != 1 && rs != 257 && !ResultCodes.isSuccess(rs)) {
                  if (rs != 3840) {
                     result = 0;
                     Logger.log("\t",
                                   "" + ErrorCodes.getErrorMessageId(rs));
                  } else {
                     result = 2;
                  }
               } else {
                  if (req instanceof ResizedExtractRequest) {
                     result2 = ImageLoader.getInstance().getThumbnail(cachePath, date,
                                                      ((ResizedExtractRequest) req).width,
                                                      ((ResizedExtractRequest) req).height);
                  } else {
                     result2 = ImageLoader.getInstance().getImage(cachePath, date);
                  }
               }

               // Published on failure too, with a null bitmap, so the callback still hears back.
               this.publishProgress(req.listener, result2, result);
               continue;
            }
         } catch (InterruptedException e) {
            // Interruption (cancel(true) interrupts the thread) falls through to the break and
            // ends the loop, while the other two exceptions skip to the next request.
            Logger.log("ImageExtractor", "InterruptedException:" + e.toString());
         } catch (IllegalStateException e) {
            Logger.log("ImageExtractor", "IllegalStateException.");
            continue;
         } catch (IndexOutOfBoundsException e) {
            Logger.log("ImageExtractor", "IndexOutOfBoundsException.");
            continue;
         }
         break;
      }


        return result;
   }

   /**
    * Normal completion path from onPostExecute.
    */
   @Override
   protected void onResult(Long result) {
      this.onEnd();
   }

   /**
    * Runs the finishing action once and clears it so it cannot repeat. It then detaches the task
    * so the next enqueue starts a new one.
    */
   private void onEnd() {
      Logger.log("ImageExtractor", "on End.");
      this.finished = true;
      if(this.onFinished != null) {
         this.onFinished.run();
         this.onFinished = null;
      }

      this.owner.task = null;
   }
}
