/*
 * A Runnable that rebuilds the thumbnail slider's items whenever it is run.
 */
package com.dorvira.example.view;

class SliderUpdateTask implements Runnable {

    final ThumnailSlider slider;

    SliderUpdateTask(ThumnailSlider s) {
        slider = s;
    }

    @Override
    public void run() {
        slider.refreshItems();
    }
}
