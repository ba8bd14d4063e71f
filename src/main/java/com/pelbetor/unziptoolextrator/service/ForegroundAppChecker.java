/*
 * Runnable that checks which app is on top: when the system document picker is in front it asks
 * the floating window to schedule a hide, otherwise it calls hideAllGuides directly.
 */
package com.pelbetor.unziptoolextrator.service;

class ForegroundAppChecker implements Runnable {
    final FloatingWindow floatingWindow;

    public ForegroundAppChecker(FloatingWindow window) {
        this.floatingWindow = window;
    }

    @Override
    public void run() {
        if (floatingWindow.isTopActivityPackage("com.android.documentsui")) {
            floatingWindow.scheduleHide();
        } else {
            floatingWindow.hideAllGuides();
        }
    }
}
