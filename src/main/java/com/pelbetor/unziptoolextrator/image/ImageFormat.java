/*
 * Image file extensions the app accepts; SUPPORTED_FORMATS holds their strings for lookups.
 */
package com.pelbetor.unziptoolextrator.image;

import java.util.Arrays;
import java.util.List;

public enum ImageFormat {
    JPEG("jpeg"),
    JPG("jpg"),
    GIF("gif"),
    PNG("png"),
    BMP("bmp"),
    WEBP("webp");

    /**
     * Built from toString, so the entries are extensions such as "jpg", not constant names.
     */
    public static final List SUPPORTED_FORMATS = Arrays.asList(JPEG.toString(), JPG.toString(), GIF.toString(), PNG.toString(), BMP.toString(), WEBP.toString());

    private String extension;

    private ImageFormat(String ext) {
        this.extension = ext;
    }

    public String toString() {
        return this.extension;
    }
}
