package com.pelbetor.unziptoolextrator;

/**
 * Attribute sets of the app's own views, read by index (see res/values/attrs.xml).
 */
public final class Styleable {
    public static final int[] MenuWidget = R.styleable.MenuWidget;
    public static final int[] SpinnerCustomDialog = R.styleable.SpinnerCustomDialog;

    private Styleable() {
    }
}
