/*
 * Picks a decode sample size from the source and requested dimensions. It returns 1 when either
 * request is 0 or the image already fits, and otherwise the smaller of the two rounded ratios.
 */
package com.dorvira.example.image;

public class SampleSizeCalculator {
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if ((reqWidth == 0) || (reqHeight == 0)) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Example: 4000x3000 requested at 1000x1000 gives a height ratio of 3 and a width
            // ratio of 4, so 3.
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
        }

        return inSampleSize;
    }
}
