/*
 * Moves the activity's pager straight to position, with no smooth scroll, whenever the runnable is
 * run.
 */
package com.dorvira.example.image;

class ScrollRunnable implements Runnable
{
    final ImageViewerActivity activity;
    final int position;

    ScrollRunnable(ImageViewerActivity activity, int position)
    {
        this.activity = activity;

        this.position = position;
    }

    @Override
    public void run()
    {
        ((ImageViewerActivity) activity).viewPager.setCurrentItem(position, false);
    }
}
