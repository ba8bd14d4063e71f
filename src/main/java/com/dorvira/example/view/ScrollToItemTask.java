/*
 * Jumps the slider to an item: the scroll index is resolved at construction, and run stops any
 * running fling before scrolling to the index times the item width.
 */
package com.dorvira.example.view;

class ScrollToItemTask implements Runnable {

    final ThumnailSlider slider;
    private int position;

    public ScrollToItemTask(ThumnailSlider s, int pos) {
        slider = s;
        position = slider.getScrollIndex(pos);
    }

    @Override
    public void run() {
        if(!slider.scroller.isFinished()){
            slider.scroller.forceFinished(true);
        }
        slider.scrollTo(position * slider.itemWidth, 0);
    }
}
