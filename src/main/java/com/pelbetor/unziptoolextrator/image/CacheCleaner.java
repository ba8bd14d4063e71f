/*
 * Runnable that can close the shared archive, then deletes everything inside the extractor's temp
 * image directory while keeping the directory itself. ThumbnailExtractor.clearAll runs it right
 * away, or hands it to a running task as its finishing action, so the archive closes only after
 * extraction stops.
 */
package com.pelbetor.unziptoolextrator.image;

import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.file.Logger;

import java.io.File;

class CacheCleaner implements Runnable {
   ExplorerArchive archive;
   boolean closeArchive;
   final ThumbnailExtractor extractor;

   public CacheCleaner(ThumbnailExtractor extractor, boolean close, ExplorerArchive archive) {
      this.extractor = extractor;
      this.closeArchive = close;
      this.archive = archive;
   }

   /**
    * Deletes depth-first: children go before their parent because File.delete fails on a non-empty
    * directory. listFiles returns null for plain files, which ends the recursion.
    */
   private void deleteRecursive(File path) {
      File[] files = path.listFiles();
      if(files != null) {
         File[] children = files;
         int count = files.length;

         for(int i = 0; i < count; ++i) {
            File f = children[i];
            this.deleteRecursive(f);
         }
      }

      path.delete();
   }

   public void run() {
      if(this.closeArchive && this.archive != null) {
         Logger.log("ImageExtractor", "close(end):" + this.archive.getArchivePath());
         this.archive.closeArchive();
         this.archive.close2();
      }

      File tempDir = new File(this.extractor.getTempDir());
      File[] temps = tempDir.listFiles();
      // listFiles returns null when the directory is missing, and then nothing is deleted.
      if(temps != null) {
         File[] entries = temps;
         int count = temps.length;

         for(int i = 0; i < count; ++i) {
            File temp = entries[i];
            this.deleteRecursive(temp);
         }

      }
   }
}
