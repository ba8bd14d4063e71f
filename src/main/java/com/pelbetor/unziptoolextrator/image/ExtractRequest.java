/*
 * Queued request to extract one archive entry, given by id and path, with a callback for the
 * result.
 */
package com.pelbetor.unziptoolextrator.image;

import com.dorvira.example.image.LoadCallback;

public class ExtractRequest {
   String path;
   int id;
   LoadCallback listener;

   ExtractRequest() {
   }

   public ExtractRequest(int id, String path, LoadCallback listener) {
      this.id = id;
      this.listener = listener;
      this.path = path;
   }

   /**
    * Compares by id only and never matches a ResizedExtractRequest, so removing a plain request
    * leaves a resized one with the same id in the queue.
    */
   public boolean equals(Object o) {
      if(o instanceof ResizedExtractRequest) {
         return false;
      } else if(!(o instanceof ExtractRequest)) {
         return false;
      } else {
         ExtractRequest extr = (ExtractRequest)o;
         return this.id == extr.id;
      }
   }
}
