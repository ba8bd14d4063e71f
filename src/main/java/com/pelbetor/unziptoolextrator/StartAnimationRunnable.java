/*
 * Starts the message view's animation that ProposeEasterEggPreDrawListener built, once that
 * listener's 2-second delay has passed.
 */
package com.pelbetor.unziptoolextrator;

class StartAnimationRunnable implements Runnable {
    final ProposeEasterEggPreDrawListener parent;

    StartAnimationRunnable(ProposeEasterEggPreDrawListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.messageView.startAnimation(parent.activity.fadeAnimation);
    }
}
