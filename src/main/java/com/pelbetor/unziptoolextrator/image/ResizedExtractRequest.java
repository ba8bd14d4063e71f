/*
 * Extract request for an image scaled to a target width and height; ExtractTask sends it to the
 * thumbnail directory and cache.
 */
package com.pelbetor.unziptoolextrator.image;

import com.dorvira.example.image.LoadCallback;

public class ResizedExtractRequest extends ExtractRequest {
   int height;
   int width;

   ResizedExtractRequest() {
   }

   public ResizedExtractRequest(int id, String path, int width, int height, LoadCallback listener) {
      super(id, path, listener);
      this.width = width;
      this.height = height;
   }

   /**
    * Matches only other resized requests, by id, so the id-only probe in
    * ThumbnailExtractor.removeRequest finds it.
    */
   public boolean equals(Object o) {
      if(!(o instanceof ResizedExtractRequest)) {
         return false;
      } else {
         ResizedExtractRequest extr = (ResizedExtractRequest)o;
         return this.id == extr.id;
      }
   }
}
