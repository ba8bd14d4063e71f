/*
 * Prepares the activity's pager when run: stores the pager's width and height on the activity,
 * attaches the adapter and jumps to position without smooth scrolling.
 */
package com.dorvira.example.image;

class ImageSetupRunnable implements Runnable
{
    final ImageViewerActivity activity;
    final int position;

    ImageSetupRunnable(ImageViewerActivity activity, int position)
    {
        this.activity = activity;

        this.position = position;
    }

    @Override
    public void run()
    {
        // Sizes are read when the runnable runs, so they are zero if it runs before the pager has
        // been laid out.
        activity.viewWidth = ((ImageViewerActivity) activity).viewPager.getWidth();
        activity.viewHeight = ((ImageViewerActivity) activity).viewPager.getHeight();
        ((ImageViewerActivity) activity).viewPager.setAdapter(((ImageViewerActivity) activity).pagerAdapter);
        ((ImageViewerActivity) activity).viewPager.setCurrentItem(position, false);
    }
}
